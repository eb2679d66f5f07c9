/*
 * Loads the user's vehicles from NetworkService into a list that shows the total count. Tapping a
 * row opens VehicleFragment as a dialog for that vehicle. reloadData stores the result in the
 * inherited dataList, and displayData draws it. The right toolbar button stays hidden while the
 * list is shown and again when it stops.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.bb.vtc.adapter.VehicleAdapter;
import com.bb.vtc.service.NetworkService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleListFragment extends BaseListFragment {

    /**
     * Shows how many vehicles the list holds, or 0 when it is empty.
     */
    private TextView txvTotal;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        listView = view.findViewById(R.id.list_view);

        txvTotal = view.findViewById(R.id.txv_total);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the fragment instance across configuration changes, so dataList survives.
        setRetainInstance(true);
        reloadData();
    }

    public void reloadData() {
        // The waiting dialog is hidden at the start of the callback, on every path.
        showWaitingDialog(getString(R.string.wait_loading_data));

        NetworkService service = new NetworkService(getContext());
        service.loadVehicles(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();
                if(serviceResult.containsErrorOrFailure()) {
                    showAlert(serviceResult.toString());
                }
                else {
                    // Both a null result and an empty "{}" object count as no vehicles. Any other
                    // data is cast to JSONArray and turned into a list of objects.
                    if(serviceResult.getData() != null && !serviceResult.getData().toString().equals("{}")) {
                        JSONArray vehicleArray = (JSONArray)serviceResult.getData();
                        List<JSONObject> vehicleList = JSONUtil.convertJSONArray(vehicleArray);
                        dataList = vehicleList;
                    }
                    else {
                        dataList = null;
                    }

                    // On an empty result the toast appears only while the fragment is attached,
                    // and displayData still runs to reset the count and the adapter.
                    if(CollectionUtil.isNullOrEmpty(dataList)) {
                        if(isAdded()) {
                            showToast(getString(R.string.vehicle_list_empty));
                        }
                        displayData();
                    }
                    else {
                        displayData();
                    }
                }
            }
        });
    }

    private void displayData() {
        // The network callback can arrive after the fragment is detached, so nothing is drawn
        // unless the fragment is attached.
        if (isAdded()) {
            if (!CollectionUtil.isNullOrEmpty(dataList)) {
                txvTotal.setText("" + dataList.size());

                // A new adapter is built on every reload, and the click listener reads rows from
                // that same adapter.
                final VehicleAdapter adapter = new VehicleAdapter(context, dataList, listView, false);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        JSONObject vehicle = adapter.getItem(position);
                        editVehicle(vehicle);
                    }
                });
            }
            else {
                // An empty list shows a total of 0 and removes the adapter, so no rows from
                // earlier data stay on screen.
                txvTotal.setText(0 + "");
                listView.setAdapter(null);
            }
        }
    }

    /**
     * Opens the vehicle details as a dialog with this fragment as target and request code 1.
     */
    private void editVehicle(JSONObject vehicle) {
        VehicleFragment fragment = new VehicleFragment();
        fragment.setTargetFragment(this, 1);
        fragment.setVehicle(vehicle);
        addFragmentOnDialog(fragment);
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();
        ImageButton rightButton = null;
        if(toolbar != null) {
            rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
        }
        if(rightButton != null) {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Hides the right toolbar button on stop, the same way updateToolbar does.
        super.onStop();
        Toolbar toolbar = getToolbar();
        ImageButton rightButton = null;
        if(toolbar != null) {
            rightButton = toolbar.findViewById(R.id.btn_toolbar_right);
        }
        if(rightButton != null) {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }
}
