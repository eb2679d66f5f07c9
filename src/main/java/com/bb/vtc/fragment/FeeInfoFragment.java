/*
 * Shows the fee texts through a FeeAdapter in a list view. setFeeList stores the texts,
 * onCreateView finds the list view, and onActivityCreated attaches the adapter after both are in
 * place.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bb.corelib.fragment.v4.BaseFragment;
import com.bb.vtc.R;
import com.bb.vtc.adapter.FeeAdapter;

import java.util.List;

/**
 * Lists the fee texts, one per row, as they were given.
 */
public class FeeInfoFragment extends BaseFragment {
    private List<String> feeList;
    private ListView listView;

    /**
     * Must be set before onActivityCreated, where the list is filled.
     */
    public void setFeeList(List<String> feeList) {
        this.feeList = feeList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fee_info, container, false);
        listView = view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built from feeList as it was set, so the rows keep its order, one per
        // entry.
        listView.setAdapter(new FeeAdapter(context, feeList));
    }

    @Override
    public void updateToolbar() {
    }
}
