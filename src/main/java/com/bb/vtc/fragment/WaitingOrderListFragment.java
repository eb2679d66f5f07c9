/*
 * Shows the orders waiting to be handled as a list with a count, and reloads it from the network
 * each time the fragment resumes. onCreateView binds the list and total views, and onResume calls
 * loadData. The service callback replaces dataList and passes it to displayData, which builds a
 * fresh OrderAdapter. Tapping a row saves that order as the current order and opens a detail
 * fragment chosen by whether the user is a client.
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
import com.bb.vtc.R;
import com.bb.vtc.adapter.OrderAdapter;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitingOrderListFragment extends BaseListFragment{
	
	/**
	 * The row last tapped, set in the click listener before the order is saved and handed to the
	 * detail fragment.
	 */
	JSONObject selectedOrder;
	
	/**
	 * Replaced rather than mutated on each load; the adapter built in displayData holds the list
	 * from that load.
	 */
	List<JSONObject> dataList = new ArrayList<>();
	ListView listView;
	TextView txvTotal;
	
	OrderAdapter adapter;
	String selectedOrderId;
	
	public WaitingOrderListFragment() {
		
	}
	
	public void setSelectedOrderId(String selectedOrderId) {
		this.selectedOrderId = selectedOrderId;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_waiting_list, container, false);
        
		txvTotal = view.findViewById(R.id.txv_total);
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
		// Runs on every resume, so coming back from the detail dialog or another screen fetches
		// the list again.
		loadData();
	}
    
    @Override
	public void onStart() {
		super.onStart();
	}
    
    public void loadData() {
		
		showWaitingDialog(context.getString(R.string.wait_loading_data));
		
		NetworkService service = new NetworkService(context);
		
		service.loadWaitingOrder(new IServiceResultHandler() {
			
			@Override
			public void onReceiveResult(ServiceResult serviceResult) {
				
				// The dialog is hidden before either branch runs, so it closes on errors as well
				// as on success.
				hideWaitingDialog();
				
				if (serviceResult.containsErrorOrFailure()) {
					
					// On error the previous list and total stay on screen, and displayData is not
					// called.
					showAlert(serviceResult.toString());
					
				} else {
					
					// A null payload or an empty object means there are no waiting orders, so the
					// list is cleared and the total reads 0. Any other payload is treated as an
					// array of order objects.
					if (serviceResult.getData() == null ||  serviceResult.getData().toString().equals("{}")) {
						dataList = new ArrayList<>();
						txvTotal.setText("0");
					} else {
						JSONArray dataArray = (JSONArray) serviceResult.getData();
						dataList = JSONUtil.convertJSONArray(dataArray);
						txvTotal.setText(dataList.size()+"");
					}
				
					displayData();
				}
				
			}
		});
	}

	private void displayData() {
		
		// The network callback can arrive after the fragment is detached, and this check skips
		// touching views in that case.
		if (isAdded()) {
			
			adapter = new OrderAdapter(context, dataList);
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					selectedOrder = adapter.getItem(position);
					
					BundleService bundleService = new BundleService(context);
					bundleService.saveCurrentOrder(selectedOrder);
					
					OrderBaseFragment fragment;
					
					// Clients get the wait-for-driver screen and every other user gets the
					// assigned-order screen; both get setBack(true).
					if (bundleService.isClient()) {
						fragment = new OrderWaitDriverFragment();
					} else {
						fragment = new OrderAssignedFragment();
					}
					
					fragment.setOrder(selectedOrder);
					fragment.setBack(true);
					addFragmentOnDialog(fragment);
					
				}
			});
		}
	}
	
	@Override
	public void updateToolbar() {
		//hide the right toolbar button
		ImageButton iBtn = activity.findViewById(R.id.btn_toolbar_right);
		// The null check covers layouts that have no right toolbar button.
		if (iBtn != null) {
			iBtn.setVisibility(View.INVISIBLE);
		}
	}
}
