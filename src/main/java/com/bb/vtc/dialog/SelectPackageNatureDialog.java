/*
 * Shows package-nature JSON items in a single-choice list built on BaseSelectDialog. newInstance
 * stores the list, the handler and an optional index. onCreateView puts the list in single-choice
 * mode, fills it through displayData with the adapter from getAdapter, and wires Cancel and OK to
 * the base class's cancel and select. adjustSize computes the width in two stages, ending with an
 * extra 90% factor.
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
import android.widget.Button;
import android.widget.ListView;

import com.bb.corelib.dialog.v4.BaseSelectDialog;
import com.bb.corelib.handler.ISelectDialogHandler;
import com.bb.vtc.R;
import com.bb.vtc.adapter.PackageNatureAdapter;
import com.bb.vtc.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SelectPackageNatureDialog extends BaseSelectDialog {
    public SelectPackageNatureDialog() {
        super();
    }

    public static SelectPackageNatureDialog newInstance(List<JSONObject> dataList, ISelectDialogHandler handler) {
        SelectPackageNatureDialog instance = new SelectPackageNatureDialog();
        // Keeps the caller's list object rather than a copy, so changes the caller makes to it are
        // seen by the dialog.
        instance.dataList = dataList;
        instance.handler = handler;
        return instance;
    }

    public static SelectPackageNatureDialog newInstance(List<JSONObject> dataList, ISelectDialogHandler handler, int selectedIndex) {
        SelectPackageNatureDialog instance = new SelectPackageNatureDialog();
        instance.dataList = dataList;
        instance.selectedIndex = selectedIndex;
        instance.handler = handler;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_package_nature, null);

        listView = view.findViewById(android.R.id.list);
        // Single-choice mode lets the ListView hold at most one checked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With a null or empty list no data is shown and no message appears; adjustSize then falls
        // back to a 300-pixel height.
        if (dataList != null && dataList.size() > 0) {
            displayData();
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
        setCancelable(false);

        return view;
    }

    @Override
    protected void adjustSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            double deviceWidth = dm.widthPixels;
            int height = dataList != null && dataList.size() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 300;

            Window window = dialog.getWindow();

            // First stage: phones, and devices no wider than 600 pixels, take 98% truncated to
            // whole pixels; wider non-phones take 600. Second stage: 90% of that result. For
            // example, a 1080-pixel phone gives 1058, then 952, and a 1200-pixel tablet gives 600,
            // then 540.
            if (getResources().getInteger(R.integer.device_type) == Constant.DEVICE_TYPE_PHONE) {
                deviceWidth = (int) (deviceWidth * 0.98);
            } else {
                if ((int) deviceWidth > 600) {
                    deviceWidth = 600;
                } else {
                    deviceWidth = (int) (deviceWidth * 0.98);
                }
            }

            deviceWidth *= 0.9;
            window.setLayout((int)deviceWidth, height);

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
        // Copies the list into an ArrayList of Object for the adapter's constructor, so a null
        // dataList throws a NullPointerException here.
        return new PackageNatureAdapter(getActivity(), new ArrayList<Object>(dataList));
    }
}
