/*
 * Fetches the notice list from the server and shows it in a ListView, opening a NoticeFragment in
 * a dialog when an item is tapped. loadData runs once the activity is created and shows a waiting
 * dialog during the request. It then either alerts the error or turns the response into dataList,
 * and displayData builds a new adapter from that list.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.NoticeAdapter;
import com.bb.vtc.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListFragment extends BaseFragment {


	ListView listView;
	/**
	 * Replaced as a whole on each successful load, not appended to.
	 */
	List<JSONObject> dataList = new ArrayList<JSONObject>();
	public NoticeListFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_notice_list, container, false);

		listView = root.findViewById(R.id.list_view);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance, and so dataList, across configuration changes.
		setRetainInstance(true);
		loadData();
	}

	public void loadData(){
        showWaitingDialog(context.getString(R.string.wait_loading_data));

		NetworkService service = new NetworkService(getActivity());

		service.loadNotices(new IServiceResultHandler() {
			@Override
			public void onReceiveResult(ServiceResult serviceResult) {
				
				if (serviceResult.containsError())
				{
					// The waiting dialog is closed in both branches before the result is shown.
					hideWaitingDialog();
					showAlert(serviceResult.toString());
				}else{
					hideWaitingDialog();

					Object data = serviceResult.getData();
					// Any response that is not a JSON array is shown as an empty list.
					if (data instanceof JSONArray){
						JSONArray noticeArray = (JSONArray) data;
						dataList = JSONUtil.convertJSONArray(noticeArray);
					}else{
						dataList = new ArrayList<JSONObject>();
					}
					displayData();

				}
			}
		});
	}
	private void displayData(){

        // The reply may arrive after the fragment is detached, and then there is no list to fill.
        if (!isAdded()) {
            return;
        }

		final NoticeAdapter adapter = new NoticeAdapter(getContext(), dataList, listView);

		listView.setAdapter(adapter);
        final NoticeListFragment listFragment = this;

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject notice = adapter.getItem(position);

				NoticeFragment noticeFragment = new NoticeFragment();
				noticeFragment.setNotice(notice);
                // This list is set as the notice's target fragment with request code 1.
                noticeFragment.setTargetFragment(listFragment, 1);

				addFragmentOnDialog(noticeFragment);

			}
		});
	}


	/**
	 * Leaves the toolbar as it is.
	 */
	@Override
	public void updateToolbar(){
			
	}



	
}
