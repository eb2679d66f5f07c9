/*
 * Lists the client's current orders fetched by NetworkService.loadCurrentOrder, showing their
 * count in txvTotal and the rows through OrderAdapter. The fetch runs in onResume, so the list
 * reloads each time the fragment comes back to the foreground. Tapping a row saves that order
 * through BundleService and opens OrderCurrentClientFragment in a dialog. A caller can preset an
 * order id with setSelectedOrderId; the matching order then opens by itself once the list has
 * loaded, and the id is cleared.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.OrderAdapter;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List order of current client
 */

public class CurrentOrderListFragment extends BaseListFragment {

    TextView txvTotal;
    OrderAdapter adapter;
    /**
     * Holds the order last tapped or auto-selected; it is also what gets saved as the current
     * order.
     */
    JSONObject selectedOrder;

    /**
     * A one-shot request to open a specific order; displayData consumes it and resets it to null.
     */
    String selectedOrderId;
    public void setSelectedOrderId(String selectedOrderId) {
        this.selectedOrderId = selectedOrderId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_current_order_list, container, false);

        txvTotal = view.findViewById(R.id.txv_total);
        // listView and dataList are inherited from BaseListFragment and are shared between
        // loadData and displayData.
        listView = view.findViewById(R.id.list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onActivityCreated refreshes the list after returning from
        // an order's detail dialog.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void loadData() {
        showWaitingDialog(context.getString(R.string.wait_loading_data));
        final NetworkService service = new NetworkService(context);
        service.loadCurrentOrder(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();
                if(serviceResult.containsErrorOrFailure()) {
                    showAlert(serviceResult.toString());
                } else {
                    // A null payload or an empty JSON object counts as no current orders, so the
                    // total shows "0".
                    if(serviceResult.getData()== null || serviceResult.getData().toString().equals("{}")) {
                        txvTotal.setText( "0");
                    } else {
                        // Any other payload is a JSONArray, or for a company that drives its own
                        // order in progress as one object (the same answer the driver's map reads).
                        Object data = serviceResult.getData();
                        // Example: a single object {"id":"7"} is wrapped as [{"id":"7"}], so the
                        // list shows one row and the total reads "1".
                        JSONArray currentOrderArray = data instanceof JSONArray ? (JSONArray) data : new JSONArray().put(data);
                        dataList = JSONUtil.convertJSONArray(currentOrderArray);
                        txvTotal.setText( ""+ dataList.size());
                    }
                    displayData();
                }
            }
        });
    }

    private void displayData() {
        // The server reply can arrive after the fragment is detached, when the context and list
        // can no longer be used.
        if(!isAdded()) return;
        // The old adapter is emptied before a new one is built, so rows from an earlier load are
        // not kept.
        if(adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // dataList stays null when nothing has ever been loaded, so there is no adapter to build.
        if(dataList == null) return;

        adapter = new OrderAdapter(context, dataList);
        listView.setAdapter(adapter);

        // The listener is set again on each display, and it reads the row from the adapter that
        // was just created.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOrder = adapter.getItem(position);
                BundleService bundleService = new BundleService(context);
                bundleService.saveCurrentOrder(selectedOrder);

                OrderCurrentClientFragment orderCurrentClientFragment = new OrderCurrentClientFragment();
                orderCurrentClientFragment.setOrder(selectedOrder);
                orderCurrentClientFragment.setBack(true);
                addFragmentOnDialog(orderCurrentClientFragment);

            }
        });

        // The order whose "id" text equals the preset id is opened, and the first match wins; for
        // example, a preset "42" opens the order with id "42".
        if(!StringUtil.isNullOrEmpty(selectedOrderId)) {
            for(int i = 0;i < dataList.size(); i++) {
                JSONObject order = dataList.get(i);
                String orderId =  JSONUtil.getString(order, "id");
                if(orderId.equals(selectedOrderId)) {
                    selectedOrder = order;
                    break;
                }
            }

            if(selectedOrder != null) {
                BundleService bundleService = new BundleService(context);
                bundleService.saveCurrentOrder(selectedOrder);

                OrderCurrentClientFragment orderCurrentClientFragment = new OrderCurrentClientFragment();
                orderCurrentClientFragment.setOrder(selectedOrder);
                orderCurrentClientFragment.setBack(true);
                addFragmentOnDialog(orderCurrentClientFragment);
            }
            // Clearing the id stops the next onResume reload from reopening the same order after
            // the user closes it.
            selectedOrderId = null;
        }
    }

    public void updateToolbar() {
        ImageButton btnToolbarRight = activity.findViewById(R.id.btn_toolbar_right);
        if(btnToolbarRight != null) {
            // INVISIBLE hides the button but keeps its space, so the toolbar layout does not
            // shift.
            btnToolbarRight.setVisibility(View.INVISIBLE);
        }
    }
}
