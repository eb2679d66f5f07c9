/*
 * Shows one order's extra details as read-only text: the note from its "extra" object and the
 * passenger's first name, last name and phone. setOrder must be called before onActivityCreated,
 * because displayData reads the order field then. The control-panel handler is only stored by its
 * setter.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;

import org.json.JSONObject;

public class OrderExtraFragment extends com.bb.corelib.fragment.v4.BaseFragment {


    IControlPanelHandler controlPanelHandler;
    JSONObject order;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated layout is kept in the base class's view field, which displayData searches.
        view = inflater.inflate(R.layout.fragment_order_extra, container, false);
        return view;
    }

    public void setOrder(JSONObject order) {
        this.order = order;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayData();
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    private void displayData() {
        //extra
        JSONObject extra = JSONUtil.getJSONObject(order, "extra");

        TextView txvNote = view.findViewById(R.id.txv_note);
        txvNote.setText(JSONUtil.getString(extra, "note"));

        //passenger

        JSONObject passenger = JSONUtil.getJSONObject(order, "passenger");

        TextView txvFirstName = view.findViewById(R.id.txv_first_name);
        txvFirstName.setText(JSONUtil.getString(passenger, "first_name"));

        TextView txvLastName = view.findViewById(R.id.txv_last_name);
        txvLastName.setText(JSONUtil.getString(passenger, "last_name"));

        TextView txvMobile = view.findViewById(R.id.txv_mobile);
        txvMobile.setText(JSONUtil.getString(passenger, "phone"));
    }

    @Override
    public void updateToolbar() {

    }
}
