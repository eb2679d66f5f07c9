/*
 * Shows every driver returned by the server as a list with a total count, and opens a driver's
 * profile in a dialog when a row is tapped. onActivityCreated calls loadData, which shows a
 * waiting dialog and requests the drivers. The callback stores the array in dataList and calls
 * displayData, which builds the adapter and the click handler. dataList is the only state shared
 * between the callback and the display.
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
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.DriverAdapter;
import com.bb.vtc.service.NetworkService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is driver list fragment
 */
public class DriverListFragment extends BaseListFragment {
    /**
     * Shows the number of drivers in dataList, or "0" when it is null or empty.
     */
    TextView txvTotal;
    List<JSONObject> dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_list, container, false);
        listView = view.findViewById(R.id.list_view);
        txvTotal = view.findViewById(R.id.txv_total);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
        loadData();
    }

    public void loadData() {
        // The waiting dialog is hidden as the first step of the callback, on both the error and
        // the success path.
        showWaitingDialog(context.getString(R.string.wait_loading_data));
        NetworkService service = new NetworkService(getActivity());
        service.loadDrivers(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();
                if (serviceResult.containsError()) {
                    showAlert(serviceResult.toString());
                } else {
                    // A null answer or an empty JSON object leaves dataList as it was. On the
                    // first load that means null, so displayData shows "0". On a reload it keeps
                    // and redisplays the previous list.
                    if (serviceResult.getData() != null && !serviceResult.getData().toString().equals("{}")) {
                        JSONArray array = (JSONArray) serviceResult.getData();
                        List<JSONObject> list = JSONUtil.convertJSONArray(array);
                        dataList = list;
                    }
                    displayData();
                }
            }
        });
    }

    private void displayData() {
        // The network answer can arrive after the fragment has been detached. Returning here
        // avoids touching views or getActivity in that state.
        if (!isAdded()) return;

        if (!CollectionUtil.isNullOrEmpty(dataList)) {
            txvTotal.setText(dataList.size() + "");

            final DriverAdapter adapter = new DriverAdapter(getActivity(), dataList, listView);
            listView.setAdapter(adapter);

            // Inside the anonymous listener, this refers to the listener, so the fragment is
            // captured here to serve as the profile dialog's target fragment.
            final DriverListFragment fragment = this;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the row object from the adapter at the tapped position, so it matches
                    // what the row displays.
                    JSONObject user = adapter.getItem(position);
                    ProfileDriverFragment detailFragment = new ProfileDriverFragment();
                    detailFragment.setUser(user);
                    detailFragment.setTargetFragment(fragment, 1);
                    addFragmentOnDialog(detailFragment);
                }
            });
        } else {
            txvTotal.setText("0");
        }
    }

    @Override
    public void updateToolbar() {
        // The button is looked up on the host activity, because the toolbar belongs to it.
        // INVISIBLE hides the button but keeps its space in the layout.
        ImageButton btnRight = activity.findViewById(R.id.btn_toolbar_right);
        if (btnRight != null) {
            btnRight.setVisibility(View.INVISIBLE);
        }
    }
}
