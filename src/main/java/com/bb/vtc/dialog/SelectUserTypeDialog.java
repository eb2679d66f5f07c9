/*
 * Shows user-type JSON items in a titled single-choice list built on BaseSelectDialog. newInstance
 * stores the title, the list, the handler and an optional index. onCreateView puts the title in
 * txv_title, fills the list through displayData with a UserTypeAdapter, and wires Cancel and OK to
 * the base class's cancel and select. adjustSize sets the width from the device type and the
 * height from whether the list has items.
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
import android.widget.TextView;

import com.bb.corelib.dialog.v4.BaseSelectDialog;
import com.bb.corelib.handler.ISelectDialogHandler;
import com.bb.vtc.R;
import com.bb.vtc.adapter.UserTypeAdapter;
import com.bb.vtc.util.Constant;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SelectUserTypeDialog extends BaseSelectDialog {
    public SelectUserTypeDialog() {
        super();
    }

    public static SelectUserTypeDialog newInstance(String title, List<JSONObject> dataList, ISelectDialogHandler handler) {
        SelectUserTypeDialog instance = new SelectUserTypeDialog();
        // Keeps the caller's list object itself; it is not copied.
        instance.dataList = dataList;
        instance.handler = handler;
        instance.title = title;
        return instance;
    }

    public static SelectUserTypeDialog newInstance(String title, List<JSONObject> dataList, ISelectDialogHandler handler, int selectedIndex) {
        SelectUserTypeDialog instance = new SelectUserTypeDialog();
        instance.dataList = dataList;
        instance.selectedIndex = selectedIndex;
        instance.handler = handler;
        instance.title = title;
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_select_user_type, null);

        listView = view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        TextView txvTitle = view.findViewById(R.id.txv_title);
        // The title is set unconditionally; a null title leaves the TextView empty.
        txvTitle.setText(title);

        // With a null or empty list nothing is displayed, and adjustSize gives the window a fixed
        // 300-pixel height.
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
        // The back key and touches outside the dialog do not dismiss it, which leaves Cancel and
        // OK as the exits.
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

            // Phones use 80% of the screen width. Other devices are capped at 600 pixels, and
            // narrower screens also use 80%. For example, a 1080-pixel phone gives 864, a
            // 700-pixel tablet gives 600, and a 500-pixel tablet gives 400.
            if (getResources().getInteger(R.integer.device_type) == Constant.DEVICE_TYPE_PHONE) {
                deviceWidth *= 0.8;
                window.setLayout((int)deviceWidth, height);
            } else {
                if ((int) deviceWidth > 600) {
                    deviceWidth = 600;
                    window.setLayout((int) deviceWidth, height);
                } else {
                    deviceWidth *= 0.8;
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
        // The adapter receives the ListView assigned in onCreateView, which is null before that
        // method runs.
        return new UserTypeAdapter(getContext(), dataList, listView);
    }
}
