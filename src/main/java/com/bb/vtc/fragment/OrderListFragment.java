package com.bb.vtc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.vtc.R;
import com.bb.vtc.adapter.OrderAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * One tab of the order history. The rows are given by the host through setDataList, and tapping
 * a row opens that order's details on the dialog.
 */
public class OrderListFragment extends BaseListFragment {

    OrderAdapter adapter;

    /**
     * The host's result may come before or after this tab's view exists. The rows are shown at
     * once when the view is there, otherwise in onActivityCreated.
     */
    public void setDataList(Context context, List<JSONObject> dataList) {
        this.context = context;
        this.dataList = dataList;
        displayData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_list, container, false);

        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderFragment fragment = new OrderFragment();
                fragment.setOrder(adapter.getItem(position));
                addFragmentOnDialog(fragment);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayData();
    }

    private void displayData() {
        // Before the view exists there is nothing to fill; onActivityCreated shows the rows then.
        if (listView == null) return;

        adapter = new OrderAdapter(context, dataList);
        listView.setAdapter(adapter);
    }

    @Override
    public void updateToolbar() {
    }
}
