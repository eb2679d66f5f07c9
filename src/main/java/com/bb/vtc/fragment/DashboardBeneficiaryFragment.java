/*
 * Dashboard for a beneficiary user. It shows the name and photo from the stored profile, plus four
 * order counters fetched by NetworkService.loadUserStatistic: in progress, upcoming, not realized
 * and realized. Each counter's row opens its list in a dialog, but only when that count is not
 * "0": CurrentOrderListFragment, ReservedOrderListFragment in BENEFICIARY mode, or
 * OrderHistoryFragment on the realized or not-realized tab. The counts are kept as strings and
 * shared between displayData, which sets the text and a detail icon, and the click listeners.
 * loadData runs from onActivityCreated, after onCreateView has bound every view it writes to.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class DashboardBeneficiaryFragment  extends DashboardFragment {

    private int page;
    private String title;
    private CircleImageView imvPhoto;
    private TextView txvCompanyName, txvCompanyAddress;
    private JSONObject companyProfile;
    private TextView txvRaceInProgress, txvUpComingRaces, txvUnRealizedRaces, txvRealizedRaces;
    private ImageView imvRaceInProgress, imvUpComingRaces, imvUnRealizedRaces, imvRealizedRaces;
    private int NUMBER_STARS = 5;
    /**
     * Tab indices passed to OrderHistoryFragment.setDefaultTab: 0 opens the realized tab and 1
     * opens the not-realized tab.
     */
    private static int REALIZED = 0;
    private static int NOT_REALIZED = 1;

    private TextView txvDailyAmount, txvWeeklyAmount, txvDistanceTraveled, txvAcceptanceRate;

    /**
     * The four counts are null until the statistics arrive. Because "0".equals(null) is false, a
     * tap before then still opens the list.
     */
    private String currentCount;
    private String upComingCount;
    private String unCompleteCount;
    private String completeCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_beneficiary, container, false);

        imvPhoto = view.findViewById(R.id.imv_profile);

        txvCompanyName = view.findViewById(R.id.txv_name);


        txvRaceInProgress = view.findViewById(R.id.txv_race_in_progress);
        txvUpComingRaces = view.findViewById(R.id.txv_upcoming_races);
        txvUnRealizedRaces = view.findViewById(R.id.txv_unrealized_races);
        txvRealizedRaces = view.findViewById(R.id.txv_realized_races);

        imvRaceInProgress = view.findViewById(R.id.imv_race_in_progress);
        imvUpComingRaces = view.findViewById(R.id.imv_upcoming_races);
        imvUnRealizedRaces = view.findViewById(R.id.imv_unrealized_races);
        imvRealizedRaces = view.findViewById(R.id.imv_realized_races);

        txvDailyAmount = view.findViewById(R.id.txv_daily_amount);
        txvWeeklyAmount = view.findViewById(R.id.txv_weekly_amount);
        txvDistanceTraveled = view.findViewById(R.id.txv_distance_traveled);
        txvAcceptanceRate = view.findViewById(R.id.txv_acceptance_rate);


        // Tapping the profile header opens the beneficiary's profile in a dialog.
        View layProfile = view.findViewById(R.id.lay_profile);
        layProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileClientBeneficiaryFragment profileCompanyFragment = new ProfileClientBeneficiaryFragment();
                addFragmentOnDialog(profileCompanyFragment);
            }
        });
        //For beneficiary:
        View layUpcomingOrders = view.findViewById(R.id.lay_upcoming_orders);
        layUpcomingOrders.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The literal is placed first, so this comparison does not throw while the count
                // is still null.
                if(!"0".equals(upComingCount)) {
                    ReservedOrderListFragment reservedOrderListFragment = new ReservedOrderListFragment();
                    reservedOrderListFragment.setOrderViewType(Constant.BENEFICIARY);
                    addFragmentOnDialog(reservedOrderListFragment);
                }
            }
        });
        //For beneficiary:
        View layNotRealizedOrders = view.findViewById(R.id.lay_not_realized_orders);
        layNotRealizedOrders.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!"0".equals(unCompleteCount)) {
                    OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
                    // NOT_REALIZED is 1, so the history opens directly on the not-realized tab.
                    orderHistoryFragment.setDefaultTab(NOT_REALIZED);
                    orderHistoryFragment.setMyOwnOrders(false);
                    addFragmentOnDialog(orderHistoryFragment);
                }
            }
        });
        //For beneficiary:
        View layRealizedOrders = view.findViewById(R.id.lay_realized_orders);
        layRealizedOrders.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!"0".equals(completeCount)) {
                    OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
                    // REALIZED is 0, so the history opens on the realized tab.
                    orderHistoryFragment.setDefaultTab(REALIZED);
                    orderHistoryFragment.setMyOwnOrders(false);
                    addFragmentOnDialog(orderHistoryFragment);
                }
            }
        });
        //For beneficiary:
        View layRaceInProgress = view.findViewById(R.id.lay_race_in_progress);
        layRaceInProgress.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The in-progress list loads its own data, so this fragment passes nothing to it.
                if(!"0".equals(currentCount)) {
                    CurrentOrderListFragment currentOrderListFragment = new CurrentOrderListFragment();
                    addFragmentOnDialog(currentOrderListFragment);
                }
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the fragment and its count fields across configuration changes instead of
        // recreating them.
        setRetainInstance(true);
        loadData();
    }

    private void displayData(JSONObject data) {
        // Example: the payload {"current_count":"2","upcoming_count":"0",...} shows "2" with a
        // detail arrow for races in progress, and a blank icon for upcoming races.
        currentCount  = JSONUtil.getString(data, "current_count");
        upComingCount  = JSONUtil.getString(data, "upcoming_count");
        unCompleteCount  = JSONUtil.getString(data, "uncompleted_count");
        completeCount  = JSONUtil.getString(data, "completed_count");
        txvRaceInProgress.setText(currentCount);
        txvUpComingRaces.setText(upComingCount);
        txvUnRealizedRaces.setText(unCompleteCount);
        txvRealizedRaces.setText(completeCount);
        // Only the exact text "0" counts as empty. Clearing the drawable removes the arrow, which
        // matches the click listener that then does nothing.
        if("0".equals(currentCount)){
            imvRaceInProgress.setImageDrawable(null);
        } else {
            imvRaceInProgress.setImageResource(R.mipmap.detail);
        }
        if("0".equals(upComingCount)){
            imvUpComingRaces.setImageDrawable(null);
        } else {
            imvUpComingRaces.setImageResource(R.mipmap.detail);
        }
        if("0".equals(unCompleteCount)){
            imvUnRealizedRaces.setImageDrawable(null);
        } else {
            imvUnRealizedRaces.setImageResource(R.mipmap.detail);
        }
        if("0".equals(completeCount)){
            imvRealizedRaces.setImageDrawable(null);
        } else {
            imvRealizedRaces.setImageResource(R.mipmap.detail);
        }
    }


    private void loadData() {
        //get data from bundle
        BundleService bundleService = new BundleService(getContext());
        bundleService.loadSettings();
        JSONObject profile =  bundleService.loadUserProfile();

        String fullName = DataUtil.getName(profile);

        txvCompanyName.setText(fullName);

        String photoUrl = JSONUtil.getString(profile, "photo_url");
        // With no photo URL, the image view keeps whatever its layout sets.
        if(!StringUtil.isNullOrEmpty(photoUrl)) {
            // The stored value is passed through Configuration.getPageUrl before loading, rather
            // than used as the image address directly.
            String photoPath = Configuration.getInstance(context).getPageUrl(photoUrl, true);
            // Picasso shows the user placeholder while the image downloads, and fills the circular
            // view asynchronously.
            Picasso.with(context).load(photoPath).placeholder(R.mipmap.user).into(imvPhoto);
        }

        //Load data from server
        NetworkService networkService = new NetworkService(getContext());
        networkService.loadUserStatistic(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                // On error the alert is shown and the counters keep their layout values.
                if(serviceResult.containsError()) {
                    hideWaitingDialog();
                    //View error message
                    showAlert(serviceResult.toString());
                } else {
                    // The cast assumes the statistics arrive as a JSON object; any other payload
                    // type would throw here.
                    JSONObject data = (JSONObject) serviceResult.getData();
                    LogUtil.d(getClass(), "User statistic: " + data);
                    displayData(data);
                }
            }
        });
    }

    public void updateToolbar() {}
}
