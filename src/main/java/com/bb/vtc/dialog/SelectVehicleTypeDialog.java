/*
 * Shows vehicle-type JSON items in a list built on BaseSelectDialog, where choosing an item marks
 * it and confirms it at once. There are no OK or Cancel buttons. newInstance stores the list, the
 * handler and an optional index. onCreateView fills the list through displayData with a
 * VehicleTypeAdapter, and the dialog stays cancelable so it can be left without choosing.
 * adjustSize sizes the window by device type.
 */
package com.bb.vtc.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bb.corelib.dialog.v4.BaseSelectDialog;
import com.bb.corelib.handler.ISelectDialogHandler;
import com.bb.vtc.R;
import com.bb.vtc.adapter.VehicleTypeAdapter;
import com.bb.vtc.util.Constant;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SelectVehicleTypeDialog extends BaseSelectDialog {

    public SelectVehicleTypeDialog() {
        super();
    }

    public static SelectVehicleTypeDialog newInstance(List<JSONObject> dataList, ISelectDialogHandler handler) {
        SelectVehicleTypeDialog instance = new SelectVehicleTypeDialog();
        instance.dataList = dataList;
        instance.handler = handler;
        return instance;
    }

    /**
     * The selected index comes before the handler here, unlike the other select dialogs, whose
     * factories put the index last.
     */
    public static SelectVehicleTypeDialog newInstance(List<JSONObject> dataList, int selectedIndex, ISelectDialogHandler handler) {
        SelectVehicleTypeDialog instance = new SelectVehicleTypeDialog();
        instance.dataList = dataList;
        instance.selectedIndex = selectedIndex;
        instance.handler = handler;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_vehicle_type, null);

        listView = view.findViewById(android.R.id.list);
        if (dataList != null && dataList.size() > 0) {
            displayData();
        }

        setDialogPosition();
        // Cancelable, because without buttons the back key or a touch outside the dialog is the
        // only way to leave without choosing.
        setCancelable(true);

        return  view;
    }

    @Override
    protected void selectItem(int position) {
        // The base class first marks the item, then select confirms it straight away, so every
        // selection made through this method ends the choice immediately.
        super.selectItem(position);
        select();
    }

    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            double deviceWidth = dm.widthPixels;
            int height = dataList != null && dataList.size() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 300;

            Window window = dialog.getWindow();

            // Phones use 98% of the screen width. Other devices are capped at 600 pixels, and
            // narrower screens also use 98%. For example, a 1080-pixel phone gives 1058 and a
            // 1200-pixel tablet gives 600.
            if (getResources().getInteger(R.integer.device_type) == Constant.DEVICE_TYPE_PHONE) {
                deviceWidth *= 0.98;
                window.setLayout((int)deviceWidth, height);
            } else {
                if ((int) deviceWidth > 600) {
                    deviceWidth = 600;
                    window.setLayout((int) deviceWidth, height);
                } else {
                    deviceWidth *= 0.98;
                    window.setLayout((int) deviceWidth, height);
                }
            }

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onSelectNoItem() {

    }

    @Override
    protected int getCheckImageViewResourceId() {
        return R.id.imv_check;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Unlike the vehicle and user-type adapters, this one receives null instead of the
        // ListView.
        return new VehicleTypeAdapter(getContext(), dataList, null);
    }
}
