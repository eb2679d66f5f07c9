/*
 * Shows the drivers who can take an order, with one tab per stored vehicle type, each tab holding
 * a list fragment. getTabFragmentList builds the tabs and loads vehicleTypes. Each tab's fragment
 * records itself in fragmentMap, and displayDrivers uses that map to pass each tab its slice of a
 * JSON object keyed by vehicle type id. A repeating timer job either fetches candidates again or
 * polls the order. Picking a driver goes through assign and doAssign, which lock the tabs until
 * loadOrder sees the order accepted or denied. The inherited isBusy flag keeps the timer, the
 * fetches and the assignment from overlapping.
 */
package com.bb.vtc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.corelib.fragment.v4.BaseListFragment;
import com.bb.corelib.handler.IAlertHandler;
import com.bb.corelib.handler.IOnBackPressListener;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.object.TabFragment;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.CollectionUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.CandidateDriverAdapter;
import com.bb.vtc.dialog.FeeInfoDialog;
import com.bb.vtc.handler.ICandidateDriverHandler;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.handler.IEventServiceHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.EventService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the candidate handler of every list fragment, so a tap on a driver row comes
 * back here as assign or showFee.
 */
public class BaseOrderChooseDriverFragment extends OrderBaseFragment implements ICandidateDriverHandler {

    /**
     * Maps a vehicle type id to an array of driver objects; displayDrivers replaces it from each
     * server reply, and displayAssignedDriver replaces it with a single entry.
     */
    protected JSONObject allCandidateDrivers;
    /**
     * Index i matches tab i, because getTabFragmentList builds the tabs by walking this same list
     * in order.
     */
    protected List<JSONObject> vehicleTypes;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected BaseOwnBackstackTabAdapter adapter;
    protected List<TabFragment> tabFragments;
    /**
     * Filled only when a tab's getFragment runs, so displayDrivers can reach only the tabs whose
     * fragment has been created.
     */
    protected Map<String, CandidateDriverListFragment> fragmentMap = new HashMap<>();
    protected ICandidateDriverHandler candidateDriverHandler = this;
    /**
     * Key under which an assigned driver is shown; taken from the order in setupViewPager and
     * updated on each tab selection.
     */
    protected String selectedVehicleTypeId;
    /**
     * Makes sure the denial alert appears once per assignment attempt; doAssign sets it back to
     * false.
     */
    protected boolean alreadyDenied;
    protected IControlPanelHandler controlPanelHandler;
    protected String assignedDriverId;
    /**
     * Whether the order detail panel is open; it starts collapsed on every loadControls.
     */
    protected boolean viewOrderInfoExpanded;

    public BaseOrderChooseDriverFragment() {
        // Starts at the slow polling value, the same value that enableChooseDrivers(true)
        // restores.
        timerInterval = 15000;
    }

    public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
        this.controlPanelHandler = controlPanelHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getViewResId(), container, false);
        loadControls();
        return view;
    }

    @Override
    protected void loadControls() {
        super.loadControls();

        viewPager = view.findViewById(getPagerResId());
        // The pager must have its adapter before setupWithViewPager below, which builds its tabs
        // from that adapter.
        setupViewPager(viewPager);

        tabLayout = view.findViewById(getTabResId());
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab position is used directly as an index into vehicleTypes, which works because
                // both follow the same order.
                JSONObject selectedVehicleType = vehicleTypes.get(position);
                selectedVehicleTypeId = JSONUtil.getString(selectedVehicleType, "id");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        final View orderView = view.findViewById(R.id.view_order);
        orderView.setVisibility(View.GONE);

        final ImageView imvOrderInfo = view.findViewById(R.id.imv_order_info);
        View orderInfoView = view.findViewById(R.id.view_order_info);
        viewOrderInfoExpanded = false;
        orderInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the flag's old value to pick the visibility and then flips it, so the arrow
                // icon below follows the new state: up when open, down when closed.
                orderView.setVisibility(viewOrderInfoExpanded ? View.GONE : View.VISIBLE);
                viewOrderInfoExpanded = !viewOrderInfoExpanded;
                Drawable drawable = viewOrderInfoExpanded ? getResources().getDrawable(R.mipmap.up) : getResources().getDrawable(R.mipmap.down);
                imvOrderInfo.setImageDrawable(drawable);
            }
        });
    }

    @Override
    protected void handleLeftButton() {
    }

    @Override
    protected void handleRightButton() {
    }

    @Override
    public boolean assign(String driverId, String vehicleTypeId) {
        BundleService bundleService = new BundleService(context);
        if (bundleService.isNotLoggedIn()) {
            authHandler.doLogin();
            return false;
        }

        doAssign(driverId, vehicleTypeId);
        return true;
    }

    protected void doAssign(String driverId, String vehicleTypeId) {
        // Sets isBusy so the timer's getDrivers and loadOrder skip their work while the assignment
        // request is pending. It also locks the tabs and speeds up polling.
        isBusy = true;
        enableChooseDrivers(false);
        assignedDriverId = driverId;
        alreadyDenied = false;

        // The chosen driver and vehicle type are written into the order and saved before the
        // server call, so the stored order already carries the choice.
        JSONUtil.put(order, "driver_id", driverId);
        JSONUtil.put(order, "vehicle_type_id", vehicleTypeId);

        final BundleService bundleService = new BundleService(context);
        bundleService.saveOrder(order);

        showWaitingDialog(getString(R.string.processing_request));
        service.assignOrder(order, new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                hideWaitingDialog();
                // On an expired session the screen goes back to the choosing state and nothing
                // else is done.
                if (handleSessionExpired(serviceResult)) {
                    enableChooseDrivers(true);
                    isBusy = false;
                    stopLoadOrder = false;
                    return;
                }

                if (serviceResult.containsError()) {
                    String alert = serviceResult.toString();
                    // The server's error code 28 is shown as the card-invalid message; any other
                    // error shows the result's own text.
                    if (serviceResult.getCode().equals("28")) {
                        alert = context.getString(R.string.card_invalid_for_make_order);
                    }

                    // Choosing is unlocked only when the user closes the alert, not when the error
                    // arrives.
                    showAlert(alert, new IAlertHandler() {
                        @Override
                        public void onClose() {
                            enableChooseDrivers(true);
                            isBusy = false;
                            stopLoadOrder = false;
                        }
                    });
                    return;
                }

                // The server's copy of the order replaces the local one, and its driver object is
                // then shown as the only candidate.
                order = (JSONObject) serviceResult.getData();

                bundleService.saveOrder(order);

                isBusy = false;
                stopLoadOrder = false;

                updateOrderStatus();

                JSONObject driver = JSONUtil.getJSONObject(order, "driver");
                displayAssignedDriver(driver);
            }
        });
    }

    protected void displayAssignedDriver(JSONObject driver) {
        // Keeps the tabs locked while waiting for the driver's answer, which loadOrder later reads
        // as accepted or denied.
        enableChooseDrivers(false);

        allCandidateDrivers = new JSONObject();
        // Rebuilds the candidate map with one entry under the selected vehicle type, so only that
        // tab receives the assigned driver.
        JSONUtil.put(allCandidateDrivers, selectedVehicleTypeId, new JSONArray().put(driver));

        displayDrivers(allCandidateDrivers, assignedDriverId);
    }

    protected void updateOrderStatus() {
        String statusName = JSONUtil.getString(order, "status_name");
        if (!StringUtil.isNullOrEmpty(statusName)) {
            txvStatus.setText(statusName);
        }
    }

    protected void enableChooseDrivers(boolean enabled) {
        // Polls every 5000 while locked, waiting for the driver's answer, and every 15000 while
        // the user is choosing.
        timerInterval = enabled ? 15000 : 5000;

        // Assumes the TabLayout's first child is the strip that holds the tab views; each tab is
        // made unclickable along with the strip.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(enabled);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(enabled);
        }

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // While locked, the toolbar's navigation button does nothing, so the user cannot leave
            // in the middle of an assignment.
            if (!enabled) {
                toolbar.setNavigationOnClickListener(null);
            }
            else {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving clears both the stored current order and the stored pending
                        // order before closing the screen.
                        order = null;
                        new BundleService(context).saveCurrentOrder(order);
                        new BundleService(context).saveOrder(order);

                        dismiss(false);
                    }
                });
            }
        }
    }

    @Override
    public void showFee(List<String> feeInfos) {
        FeeInfoDialog dialog = FeeInfoDialog.newInstance(feeInfos, menuHandler, authHandler);
        dialog.show(getFragmentManager(), FeeInfoDialog.class.getName());
    }

    protected void getDrivers() {
        // Skipped while another request is pending. isBusy is cleared whether or not the reply
        // holds an error, and only a reply without an error updates the lists.
        if (!isBusy) {
            isBusy = true;
            service.getDrivers(order, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    JSONObject data = (JSONObject) serviceResult.getData();
                    // Reads the candidates from the reply's candidate_drivers object and passes a
                    // null assigned driver, which clears any earlier assignment.
                    if (!serviceResult.containsError()) {
                        displayDrivers(JSONUtil.getJSONObject(data, "candidate_drivers"), null);
                    }
                    isBusy = false;
                }
            });
        }
    }

    @Override
    protected void loadOrder() {
        if (!isBusy) {
            isBusy = true;
            final String orderId = JSONUtil.getString(order, "id");
            service.loadOrder(orderId, new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    // The return value is not used here, so an expired session still goes through
                    // the error check below.
                    handleSessionExpired(serviceResult);

                    if (!serviceResult.containsError()) {
                        order = (JSONObject) serviceResult.getData();

                        final BundleService bundleService = new BundleService(context);
                        // The order is stored even when stopLoadOrder is set, so storage stays
                        // current while screen updates are held back.
                        bundleService.saveCurrentOrder(order);
                        if (stopLoadOrder) return;

                        updateOrderStatus();
                        // The status is read as a bit mask. Integer.parseInt throws
                        // NumberFormatException if the status text is not a number.
                        int status = Integer.parseInt(JSONUtil.getString(order, "status"));
                        if ((status & Constant.ORDER_STATUS_ACCEPTED) > 0) {
                            // Once accepted, the order is no longer pending: it is removed from
                            // the pending slot and kept only as the current order.
                            bundleService.saveOrder(null);
                            bundleService.saveCurrentOrder(order);
                            if (BaseOrderUtil.isReservation(order)) {
                                if (Configuration.getInstance(context).addOrderToCalendarEnabled()) {
                                    // The handler is assigned before requestAccessToCalendar is
                                    // called. Every branch of it shows an alert and then closes
                                    // the screen.
                                    eventServiceHandler = new IEventServiceHandler() {
                                        @Override
                                        public void onCalendarPermissionGranted() {
                                            boolean result = EventService.addOrderToCalendar(order, context);
                                            if (result) {
                                                // The first successful calendar insert shows one
                                                // message and later ones show the other, tracked by
                                                // the flag saved just below.
                                                String message = bundleService.isNotFirstAddCalendar() ?
                                                        context.getString(R.string.order_moved_to_current_list_calendar_added_1) :
                                                        context.getString(R.string.order_moved_to_current_list_calendar_added);

                                                bundleService.saveNotFirstAddCalendar(true);

                                                showAlert(message, new IAlertHandler() {
                                                    @Override
                                                    public void onClose() {
                                                        dismiss(false);
                                                    }
                                                });
                                            }
                                            else {
                                                showAlert(getString(R.string.order_moved_to_current_list), new IAlertHandler() {
                                                    @Override
                                                    public void onClose() {
                                                        dismiss(false);
                                                    }
                                                });
                                            }
                                        }
                                    };
                                    requestAccessToCalendar();
                                }
                                else {
                                    showAlert(getString(R.string.order_moved_to_current_list), new IAlertHandler() {
                                        @Override
                                        public void onClose() {
                                            dismiss(false);
                                        }
                                    });
                                }
                            }
                            else {
                                // An accepted order that is not a reservation closes this screen
                                // at once and switches the menu to the client's current orders.
                                dismiss(false);
                                menuHandler.selectMenuId(Constant.SCREEN_ID_CURRENT_ORDER_CLIENT);
                            }

                            // Runs for every accepted order, so setControlPanelHandler must have
                            // been called before an accepted status can arrive.
                            controlPanelHandler.onReset();
                            return;
                        }

                        // Bit 4 clears the assignment and shows the candidate list again. The
                        // alert appears only once per assignment because alreadyDenied is reset
                        // only when a new assignment starts. Choosing is re-enabled only when that
                        // alert closes.
                        if ((status & Constant.ORDER_STATUS_DENIED) > 0) {
                            assignedDriverId = null;
                            displayDrivers(JSONUtil.getJSONObject(order, "candidate_drivers"), assignedDriverId);

                            if (!alreadyDenied) {
                                alreadyDenied = true;
                                showAlert(serviceResult.toString(), new IAlertHandler() {
                                    @Override
                                    public void onClose() {
                                        isBusy = false;
                                        enableChooseDrivers(true);
                                    }
                                });
                            }
                        }
                    }

                    // Not reached after the accepted branch or the stopLoadOrder early return, so
                    // in those cases isBusy stays true and later timer calls skip their work.
                    isBusy = false;
                }
            });
        }
    }

    @Override
    protected void checkOrderStatus() {
    }

    @Override
    protected void doTimerJob() {
        // For example, if status has the denied bit set, or the order has no id yet, candidates
        // are fetched again. Otherwise the order is polled only when push updates are turned off,
        // since the pusher set up in onActivityCreated delivers the changes.
        int status = Integer.parseInt(JSONUtil.getString(order, "status"));
        final String orderId = JSONUtil.getString(order, "id");
        boolean getDriverAgain = (status & Constant.ORDER_STATUS_DENIED) > 0 ||
                StringUtil.isNullOrEmpty(orderId);

        if (getDriverAgain) {
            getDrivers();
        }
        else if(!Configuration.getInstance(context).isPusherEnabled()) {
            loadOrder();
        }
    }

    protected void displayDrivers(JSONObject drivers, String assignedDriverId) {
        // Passing null clears the assignment; vehicleTypes is reloaded from storage on every call.
        this.assignedDriverId = assignedDriverId;
        allCandidateDrivers = drivers;
        final BundleService bundleService = new BundleService(context);
        vehicleTypes = bundleService.loadVehicleTypes();

        for (int i = 0; i < vehicleTypes.size(); i++) {
            String vehicleTypeId = JSONUtil.getString(vehicleTypes.get(i), "id");
            // Each created tab fragment gets the array stored under its vehicle type id, together
            // with the current order.
            List<JSONObject> candidateDrivers = JSONUtil.getJSONObjectList(allCandidateDrivers, vehicleTypeId);
            CandidateDriverListFragment fragment = fragmentMap.get(vehicleTypeId);
            if (fragment != null) {
                fragment.setDrivers(candidateDrivers, order);
            }
        }

        // Skipped before the adapter exists or after the fragment is detached. setupTabs runs
        // again because TabLayout rebuilds its tabs when the adapter changes, which drops the
        // custom tab views.
        if (adapter != null && isAdded()) {
            adapter.notifyDataSetChanged();
            setupTabs(tabLayout);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the pager before the view is destroyed.
        viewPager.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();

        endDoTimerJob();
        // Stops the timer and leaves isBusy set, so any getDrivers or loadOrder call after
        // stopping does nothing.
        isBusy = true;
    }

    protected int getViewResId() {
        return R.layout.fragment_order_choose_driver;
    }

    protected int getPagerResId() {
        return R.id.vp_driver;
    }

    protected int getTabResId() {
        return R.id.tab_layout;
    }

    protected void setupViewPager(ViewPager viewPager) {
        // getTabFragmentList also loads vehicleTypes, so it must run before the loop at the end of
        // this method uses that list.
        adapter = getAdapter();

        List<TabFragment> tabFragments = getTabFragmentList();
        for (TabFragment tabFragment: tabFragments) {
            adapter.addFragment(tabFragment.getFragment(), tabFragment.getTabName());
        }

        viewPager.setAdapter(adapter);

        // Opens the pager on the order's vehicle type. If none matches, the pager stays on the
        // first page.
        selectedVehicleTypeId = JSONUtil.getString(order, "vehicle_type_id");
        for (int i = 0; i < vehicleTypes.size(); i++) {
            JSONObject vehicleType = vehicleTypes.get(i);
            if (selectedVehicleTypeId.equals(JSONUtil.getString(vehicleType, "id"))) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    protected BaseOwnBackstackTabAdapter getAdapter() {
        return new BaseOwnBackstackTabAdapter(getChildFragmentManager());
    }

    protected List<TabFragment> getTabFragmentList() {
        // Built only once and then reused, so later calls, such as from setupTabs, do not reload
        // vehicle types or create new tabs.
        if (!CollectionUtil.isNullOrEmpty(tabFragments)) {
            return tabFragments;
        }

        tabFragments = new ArrayList<>();

        BundleService bundleService = new BundleService(getContext());
        vehicleTypes = bundleService.loadVehicleTypes();

        for (int i = 0; i < vehicleTypes.size(); i++) {
            final JSONObject vehicleType = vehicleTypes.get(i);
            final String vehicleTypeId = JSONUtil.getString(vehicleType, "id");
            TabFragment tabFragment = new TabFragment() {
                @Override
                public String getTabName() {
                    // Returns no name, because each tab shows the custom view from getTabView
                    // instead, applied in setupTabs.
                    return null;
                }

                @Override
                public View getTabView() {
                    View view = LayoutInflater.from(context).inflate(R.layout.view_tab_text_only, null);
                    TextView txvName = view.findViewById(R.id.txv_name);
                    txvName.setText(JSONUtil.getString(vehicleType, "name"));
                    return view;
                }

                @Override
                public Fragment getFragment() {
                    // Creates a new list fragment on every call and overwrites that type's entry
                    // in fragmentMap, so the map points to the latest fragment.
                    CandidateDriverListFragment fragment = new CandidateDriverListFragment();
                    fragment.setCandidateDriverHandler(candidateDriverHandler);
                    fragmentMap.put(vehicleTypeId, fragment);
                    return fragment;
                }
            };
            tabFragments.add(tabFragment);
        }

        return tabFragments;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the custom tab views before showing the order, then fetches candidates and
        // starts the timer. Push updates are set up first when they are enabled.
        setupTabs(tabLayout);

        displayData(order);
        getDrivers();

        if (Configuration.getInstance(context).isPusherEnabled()) {
            initOrderChangedPusher();
        }

        startDoTimerJob();
    }

    protected void setupTabs(TabLayout tabLayout) {
        List<TabFragment> tabFragments = getTabFragmentList();
        if (tabFragments == null || tabFragments.size() == 0) {
            return;
        }

        // Tab i gets the view of tab fragment i; a tab position that does not exist is skipped.
        for (int i = 0; i < tabFragments.size(); i++) {
            TabFragment tabFragment = tabFragments.get(i);
            View view = tabFragment.getTabView();
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }

    public boolean onBackPressed() {
        // Passes the back press to the current page's fragment, cast to IOnBackPressListener. It
        // returns false when that page has no registered fragment.
        IOnBackPressListener fragment = (IOnBackPressListener)adapter.getRegisteredFragment(viewPager.getCurrentItem());
        return fragment != null ? fragment.onBackPressed() : false;
    }

    @Override
    protected void displayData(JSONObject order) {
        super.displayData(order);
    }

    @Override
    public void updateToolbar() {
    }

    /**
     * Shows the candidate drivers for one vehicle type, with the order's pickup location passed to
     * the adapter for every row.
     */
    public static class CandidateDriverListFragment extends BaseListFragment {
        List<JSONObject> drivers = new ArrayList<>();
        JSONObject order;
        ListView listView;
        CandidateDriverAdapter adapter;
        ICandidateDriverHandler candidateDriverHandler;

        /**
         * May be called before the view exists. In that case the drivers and order are only
         * stored, and onActivityCreated builds the adapter from them.
         */
        public void setDrivers(List<JSONObject> drivers, JSONObject order) {
            this.order = order;
            this.drivers = drivers;
            LatLng location = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
            // An adapter is created only the first time; after that the same adapter is cleared
            // and filled again.
            if (context != null) {
                if (adapter == null) {
                    adapter = new CandidateDriverAdapter(context, this.drivers, location, candidateDriverHandler);
                    listView.setAdapter(adapter);
                }
                else {
                    adapter.clear();
                    adapter.addAll(this.drivers);
                }
            }
        }

        public void setCandidateDriverHandler(ICandidateDriverHandler candidateDriverHandler) {
            this.candidateDriverHandler = candidateDriverHandler;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_candidate_driver_list, container, false);

            listView = view.findViewById(R.id.list_view);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Always builds a new adapter from whatever drivers and order were stored before the
            // view was ready; the list starts empty if none were.
            LatLng location = DataUtil.getLocation(JSONUtil.getJSONObject(order, "from_loc"), "lat", "lng");
            adapter = new CandidateDriverAdapter(getContext(), drivers, location, candidateDriverHandler);
            listView.setAdapter(adapter);
        }

        @Override
        public void updateToolbar() {
        }
    }
}
