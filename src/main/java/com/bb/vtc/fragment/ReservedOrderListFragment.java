/*
 * Fetches reserved orders from NetworkService and shows them in the list. Each onResume calls
 * loadData, whose result handler fills dataList and calls displayData; displayData then builds a
 * new adapter and, when an order id was preset, opens the matching reservation. The view type and
 * the selected id are read at load and display time, so their setters must run before the fragment
 * resumes.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.ReservedOrderAdapter;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the upcoming reserved orders: the company's for view type "1", otherwise the user's own
 * (driver "0", beneficiary "2"). The list is fetched again on each resume, and tapping a row opens
 * that reservation on the dialog.
 */
public class ReservedOrderListFragment extends BaseListFragment {

    /**
     * Replaced by each displayData; the click listener reads this field at tap time, so a tapped
     * position refers to the list set by the latest displayData.
     */
    ReservedOrderAdapter adapter;
    /**
     * Chooses the endpoint in loadData and is passed to each new adapter in displayData.
     */
    String orderViewType;
    String selectedOrderId;

    public void setOrderViewType(String orderViewType) {
        this.orderViewType = orderViewType;
    }

    /**
     * Kept until the next displayData, which opens that order if it is in the list and then drops
     * the id either way.
     */
    public void setSelectedOrderId(String selectedOrderId) {
        this.selectedOrderId = selectedOrderId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reserved_order_list, container, false);

        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showReservedOrder(adapter.getItem(position));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    public void loadData() {
        // Hidden first thing in the result handler, on the error path as well as with data.
        showWaitingDialog(context.getString(R.string.wait_loading_data));

        IServiceResultHandler resultHandler = new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();
                if (serviceResult.containsErrorOrFailure()) {
                    showAlert(serviceResult.toString());
                } else {
                    // No orders may come as no data or "{}" instead of an array.
                    Object data = serviceResult.getData();
                    if (data instanceof JSONArray) {
                        dataList = JSONUtil.convertJSONArray((JSONArray) data);
                    } else {
                        dataList.clear();
                    }
                    displayData();
                }
            }
        };

        NetworkService service = new NetworkService(context);
        // Only an exact match with Constant.COMPANY loads the company's orders; any other value,
        // null included, loads the user's own.
        if (Constant.COMPANY.equals(orderViewType)) {
            service.loadCompanyReservedOrders(resultHandler);
        } else {
            service.loadMyReservedOrders(resultHandler);
        }
    }

    private void displayData() {
        // The result can arrive after the fragment is detached; nothing is drawn then.
        if (!isAdded()) return;

        adapter = new ReservedOrderAdapter(context, dataList);
        adapter.setOrderViewType(orderViewType);
        listView.setAdapter(adapter);

        // The id is compared as a string with each order's "id" field, and only the first match
        // opens.
        if (!StringUtil.isNullOrEmpty(selectedOrderId)) {
            for (JSONObject order : dataList) {
                if (selectedOrderId.equals(JSONUtil.getString(order, "id"))) {
                    showReservedOrder(order);
                    break;
                }
            }
            // Cleared so that the order opens once, not again on each reload.
            selectedOrderId = null;
        }
    }

    private void showReservedOrder(JSONObject order) {
        ReservedOrderFragment fragment = new ReservedOrderFragment();
        fragment.setReservedOrder(order);
        addFragmentOnDialog(fragment);
    }

    @Override
    public void updateToolbar() {
    }
}
