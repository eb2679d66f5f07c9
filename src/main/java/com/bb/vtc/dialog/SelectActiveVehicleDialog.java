/*
 * Shows vehicle JSON objects in a single-choice list built on BaseSelectDialog and preselects the
 * one flagged as current. newInstance stores the list, the handler and an optional index.
 * onCreateView inflates the layout, fills the list through displayData, and wires Cancel and OK to
 * the base class's cancel and select. getAdapter supplies a VehicleAdapter. adjustSize takes the
 * window width from the device type and the height from whether the list has items.
 */
package com.bb.vtc.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bb.corelib.dialog.v4.BaseSelectDialog;
import com.bb.corelib.handler.ISelectDialogHandler;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.VehicleAdapter;
import com.bb.vtc.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SelectActiveVehicleDialog extends BaseSelectDialog {
    public SelectActiveVehicleDialog() {
        super();
    }

    /**
     * Copies the caller's list into a new ArrayList, so later changes to the caller's list do not
     * reach the dialog. Passing a null list throws a NullPointerException here.
     */
    public static SelectActiveVehicleDialog newInstance(List<JSONObject> dataList, ISelectDialogHandler handler) {
        SelectActiveVehicleDialog instance = new SelectActiveVehicleDialog();
        instance.dataList = new ArrayList<JSONObject>(dataList);
        instance.handler = handler;
        return instance;
    }

    /**
     * Unlike the other factory, this keeps the caller's list object itself and also records a
     * starting index.
     */
    public static SelectActiveVehicleDialog newInstance(List<JSONObject> dataList, ISelectDialogHandler handler, int selectedIndex) {
        SelectActiveVehicleDialog instance = new SelectActiveVehicleDialog();
        instance.dataList = dataList;
        instance.selectedIndex = selectedIndex;
        instance.handler = handler;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_active_vehicle, null);

        listView = view.findViewById(android.R.id.list);
        if (dataList != null && dataList.size() > 0) {
            displayData();

            // Scans for the first item whose "current" field equals the string "1", selects it and
            // stops. If no item matches, this loop selects nothing. Putting the literal first
            // keeps the comparison working when getString yields null.
            for (int i = 0; i < dataList.size(); i++) {
                String current = JSONUtil.getString(dataList.get(i), "current");
                if ("1".equals(current)) {
                    selectItem(i);
                    break;
                }
            }

        } else {
            // With a null or empty list the dialog still opens, but a long toast centred on screen
            // reports that the list is empty.
            Toast toast = Toast.makeText(getContext(), getString(R.string.vehicle_list_empty), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        Button btnOK = view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });

        hideSoftkeyBoardByTouchingOnView(view);
        setDialogPosition();
        // The dialog cannot be dismissed by the back key or a touch outside it, so the Cancel and
        // OK handlers are the intended exits.
        setCancelable(false);

        return  view;
    }

    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            double deviceWidth = dm.widthPixels;
            // Height wraps the list when it has items. Otherwise it is fixed at 300 pixels, so the
            // empty dialog keeps a visible size.
            int height = dataList != null && dataList.size() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 300;

            Window window = dialog.getWindow();

            // Phones use 98% of the screen width. Other devices are capped at 600 pixels, and
            // narrower screens also use 98%. For example, a 1080-pixel phone gives 1058, a
            // 1200-pixel tablet gives 600, and a 500-pixel tablet gives 490.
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

            // Replaces the default window background with a transparent one, so only the inflated
            // layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onSelectNoItem() {

    }

    @Override
    protected int getCheckImageViewResourceId() {
        return R.id.imv_indicator;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter receives the same dataList and the ListView assigned in onCreateView.
        // listView is null until that assignment runs.
        return new VehicleAdapter(getContext(), dataList, listView, true);
    }
}
