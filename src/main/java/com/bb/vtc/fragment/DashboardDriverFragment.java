/*
 * Builds the driver's home dashboard, showing a profile header with availability status, earnings
 * and distance figures, ride counts by state, the rating and the current vehicle. onCreateView
 * binds the views and makes each section open its own detail fragment in a dialog.
 * onActivityCreated then calls loadData. loadData fills the status and profile from locally stored
 * user data and starts two network requests: the statistics answer goes to displayData, and the
 * vehicle answer fills the vehicles list. Both answers set the vehicle detail icon's visibility,
 * so whichever callback runs last decides it.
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
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDriverFragment extends DashboardFragment {
    private static int REALIZED = 0;
    private static int NOT_REALIZED = 1;

    private TextView txvDailyAmount;
    private TextView txvWeeklyAmount;
    private TextView txvMonthlyAmount;
    private TextView txvDistanceTraveled;
    private TextView txvAcceptanceRate;
    private TextView txvModelName;
    private TextView txvPlateNumber;
    private TextView txvStatus;

    private TextView txvUpComingRaces;
    private TextView txvRaceInProgress;
    private TextView txvUnRealizedRaces;
    private TextView txvRealizedRaces;
    private TextView txvEmail;
    private TextView txvName;
    ImageView imvStatus;
    private ImageView imvRaceInProgress;
    private ImageView imvUpComingRaces;
    private ImageView imvUnRealizedRaces;
    private ImageView imvRealizedRaces;
    private ImageView imvVehicleDetail;
    private CircleImageView profileImage;
    private int page;
    /**
     * Set only in displayData from the statistics response. It stays 0 until that response
     * arrives, so tapping the vehicle section does nothing before then.
     */
    private int vehicleCount;
    /**
     * Filled by the loadVehicles callback. In this class it is only used for its size, to decide
     * whether the vehicle detail icon shows.
     */
    private List<JSONObject> vehicles;
    private SimpleRatingBar rbDriverRating;
    private ImageView imvRatingDetail;
    private int NUMBER_STARS = 5;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dashboard_driver, container, false);
        txvStatus = view.findViewById(R.id.txv_status);
        profileImage = view.findViewById(R.id.imv_profile);
        imvStatus = view.findViewById(R.id.imv_status);
        txvEmail = view.findViewById(R.id.txv_email);
        txvName = view.findViewById(R.id.txv_name);
        txvRaceInProgress = view.findViewById(R.id.txv_race_in_progress);
        txvUpComingRaces = view.findViewById(R.id.txv_upcoming_races);
        txvUnRealizedRaces = view.findViewById(R.id.txv_unrealized_races);
        txvRealizedRaces = view.findViewById(R.id.txv_realized_races);

        imvRaceInProgress = view.findViewById(R.id.imv_race_in_progress);
        imvUpComingRaces = view.findViewById(R.id.imv_upcoming_races);
        imvUnRealizedRaces = view.findViewById(R.id.imv_unrealized_races);
        imvRealizedRaces = view.findViewById(R.id.imv_realized_races);
        imvVehicleDetail = view.findViewById(R.id.imv_vehicle_detail);

        txvDailyAmount = view.findViewById(R.id.txv_daily_amount);
        txvWeeklyAmount = view.findViewById(R.id.txv_weekly_amount);
        txvMonthlyAmount = view.findViewById(R.id.txv_monthly_amount);
        txvDistanceTraveled = view.findViewById(R.id.txv_distance_traveled);
        txvAcceptanceRate = view.findViewById(R.id.txv_acceptance_rate);

        txvModelName = view.findViewById(R.id.txv_model_name);
        txvPlateNumber = view.findViewById(R.id.txv_plate_number);
        rbDriverRating = view.findViewById(R.id.rb_driver_rating);
        imvRatingDetail = view.findViewById(R.id.imv_rating_detail);

        // Reads the logged-in user from BundleService when the section is tapped, not when the
        // view is built, so the profile dialog gets whatever is stored at tap time.
        View layDriverProfile = view.findViewById(R.id.lay_profile);
        layDriverProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BundleService bundleService = new BundleService(getContext());
                JSONObject driver = bundleService.loadLoggedInUser();

                ProfileDriverFragment fragment = new ProfileDriverFragment();
                fragment.setUser(driver);
                fragment.setTargetFragment(DashboardDriverFragment.this, 1);
                addFragmentOnDialog(fragment);
            }
        });

        View layUpcomingOrders = view.findViewById(R.id.lay_upcoming_orders);
        layUpcomingOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReservedOrderListFragment fragment = new ReservedOrderListFragment();
                // Each dialog gets its own request code as target fragment: 1 profile, 5 upcoming,
                // 3 not realized, 4 realized, 3 vehicle list.
                fragment.setTargetFragment(DashboardDriverFragment.this, 5);
                //No filter
                fragment.setOrderViewType(Constant.DRIVER);
                addFragmentOnDialog(fragment);
            }
        });

        View layNotRealizedOrders = view.findViewById(R.id.lay_not_realized_orders);
        layNotRealizedOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderHistoryFragment fragment = new OrderHistoryFragment();
                //set my own orders
                fragment.setMyOwnOrders(true);

                // Both order history sections open the same fragment type for the driver's own
                // orders and differ only in the starting tab and request code.
                fragment.setDefaultTab(Constant.TAB_NOT_REALIZED);
                fragment.setTargetFragment(DashboardDriverFragment.this, 3);
                addFragmentOnDialog(fragment);
            }
        });

        View layRealizedOrders = view.findViewById(R.id.lay_realized_orders);
        layRealizedOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderHistoryFragment fragment = new OrderHistoryFragment();
                //set my own orders
                fragment.setMyOwnOrders(true);

                fragment.setDefaultTab(Constant.TAB_REALIZED);
                fragment.setTargetFragment(DashboardDriverFragment.this, 4);
                addFragmentOnDialog(fragment);
            }
        });

        View layVehicle = view.findViewById(R.id.lay_vehicle);
        layVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list opens for a count of 1 or more, even though the detail icon only shows
                // for 2 or more. For example, a count of 1 opens the list with no icon visible.
                if (vehicleCount > 0) {
                    VehicleListFragment fragment = new VehicleListFragment();
                    fragment.setTargetFragment(DashboardDriverFragment.this, 3);
                    addFragmentOnDialog(fragment);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData runs here rather than in onCreateView's caller because it dereferences
        // imvStatus and the other views without null checks, so onCreateView must already have
        // bound them.
        setRetainInstance(true);
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateToolbar() {
    }

    /**
     * Only swaps the status icon and leaves txvStatus text unchanged. Any value other than busy or
     * offline, including null, falls back to the free icon, because the constants are the
     * receivers of equals. The null check lets this be called before the view has been inflated.
     */
    public void updateDriverStatus(String status) {
        int resId = R.mipmap.free;
        if (Constant.DRIVER_STATUS_BUSY.equals(status)) {
            resId = R.mipmap.busy;
        } else if (Constant.DRIVER_STATUS_OFFLINE.equals(status)) {
            resId = R.mipmap.offline;
        }
        if (imvStatus != null) {
            imvStatus.setImageResource(resId);
        }
    }

    /**
     * The status is taken from stored flags in a fixed order: offline wins over busy, and busy
     * wins over free. So a user flagged both offline and busy shows as offline.
     */
    public void loadData() {
        BundleService bundleService = new BundleService(getContext());

        if (bundleService.isOffline()) {
            imvStatus.setImageResource(R.mipmap.offline);
            txvStatus.setText(context.getString(R.string.st_offline));
        } else if (bundleService.isBusy()) {
            imvStatus.setImageResource(R.mipmap.busy);
            txvStatus.setText(context.getString(R.string.st_busy));
        } else {
            imvStatus.setImageResource(R.mipmap.free);
            txvStatus.setText(context.getString(R.string.st_free));
        }

        JSONObject userData = bundleService.loadLoggedInUser();

        bundleService.loadSettings();
        NetworkService networkService = new NetworkService(getContext());
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // org.json getString and getJSONObject throw when a key is missing. A missing profile
            // field skips every later step, including both network requests. A missing "vehicle"
            // object still lets the statistics request go out but skips the vehicle request.
            JSONObject profileObject = userData.getJSONObject("profile");

            String firstName = profileObject.getString("first_name");
            String lastName = profileObject.getString("last_name");
            String email = profileObject.getString("email");
            txvEmail.setText(email);
            txvName.setText(firstName + " " + lastName);

            String profileImageURL = profileObject.getString("photo_url");
            ImageSize imageSize = new ImageSize(180, 180);
            // The photo path is appended to the configured root URL with one slash, so a root of
            // "root" and a photo_url of "p/1.jpg" load "root/p/1.jpg", decoded at 180 by 180.
            imageLoader.displayImage(Configuration.getInstance(context).getRootUrl() + "/" + profileImageURL, profileImage, imageSize);

            // The answer comes back asynchronously. On error the alert shows the result's text and
            // the statistics views keep their layout defaults.
            networkService.loadMyStatistic(new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    if (serviceResult.containsError()) {
                        hideWaitingDialog();
                        showAlert(serviceResult.toString());
                    } else {
                        JSONObject data = (JSONObject) serviceResult.getData();
                        displayData(data);
                    }
                }
            });

            JSONObject vehicleObject = userData.getJSONObject("vehicle");
            String modelName = vehicleObject.getString("model_name");
            String plateNumber = vehicleObject.getString("plate_number");
            txvModelName.setText(modelName);
            txvPlateNumber.setText(plateNumber);

            // Runs independently of the statistics request, so there is no fixed order between the
            // two callbacks.
            networkService.loadVehicles(new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    if (serviceResult.containsError()) {
                        hideWaitingDialog();
                        showAlert(serviceResult.toString());
                    } else {
                        JSONArray vehicleArray = (JSONArray) serviceResult.getData();
                        vehicles = JSONUtil.convertJSONArray(vehicleArray);

                        // Like displayData, this shows the detail icon only for two or more
                        // vehicles.
                        if (vehicles.size() > 1) {
                            imvVehicleDetail.setVisibility(View.VISIBLE);
                        } else {
                            imvVehicleDetail.setVisibility(View.GONE);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Money values are formatted with the stored currency symbol and the distance with the stored
     * unit. All fields are read through JSONUtil, not getString, so a missing field goes to the
     * formatter instead of throwing.
     */
    private void displayData(JSONObject data) {
        BundleService bundleService = new BundleService(context);
        String currencyUnit = bundleService.loadCurrencySymbol();
        String distanceUnit = bundleService.loadDistanceUnit();

        String dailyAmount = JSONUtil.getString(data, "daily_amount");
        txvDailyAmount.setText(DataUtil.formatPrice(dailyAmount, currencyUnit));

        String weeklyAmount = JSONUtil.getString(data, "weekly_amount");
        txvWeeklyAmount.setText(DataUtil.formatPrice(weeklyAmount, currencyUnit));

        String monthlyAmount = JSONUtil.getString(data, "monthly_amount");
        txvMonthlyAmount.setText(DataUtil.formatPrice(monthlyAmount, currencyUnit));

        String traveledDistance = JSONUtil.getString(data, "traveled_distance");
        txvDistanceTraveled.setText(DataUtil.formatDistance(traveledDistance, distanceUnit));

        String acceptCount = JSONUtil.getString(data, "accept_count");
        String denyCount = JSONUtil.getString(data, "deny_count");

        txvAcceptanceRate.setText(BaseOrderUtil.calculateAcceptanceRate(acceptCount, denyCount));

        vehicleCount = JSONUtil.getIntFromString(data, "vehicle_count");
        // For example, a vehicle_count of 0 or 1 hides the icon, and 2 shows it.
        if (vehicleCount <= 1) {
            imvVehicleDetail.setVisibility(View.GONE);
        } else {
            imvVehicleDetail.setVisibility(View.VISIBLE);
        }

        String currentCount = JSONUtil.getString(data, "current_count");
        String upComingCount = JSONUtil.getString(data, "upcoming_count");
        String unCompleteCount = JSONUtil.getString(data, "uncompleted_count");
        String completeCount = JSONUtil.getString(data, "completed_count");

        txvRaceInProgress.setText(currentCount);
        // The counts are compared as strings: only exactly "0" clears the detail icon, so any
        // other text, such as "00", shows it.
        if ("0".equals(currentCount)) {
            imvRaceInProgress.setImageDrawable(null);
        } else {
            imvRaceInProgress.setImageResource(R.mipmap.detail);
        }

        txvUpComingRaces.setText(upComingCount);
        if ("0".equals(upComingCount)) {
            imvUpComingRaces.setImageDrawable(null);
        } else {
            imvUpComingRaces.setImageResource(R.mipmap.detail);
        }

        txvUnRealizedRaces.setText(unCompleteCount);
        if ("0".equals(unCompleteCount)) {
            imvUnRealizedRaces.setImageDrawable(null);
        } else {
            imvUnRealizedRaces.setImageResource(R.mipmap.detail);
        }

        txvRealizedRaces.setText(completeCount);
        if ("0".equals(completeCount)) {
            imvRealizedRaces.setImageDrawable(null);
        } else {
            imvRealizedRaces.setImageResource(R.mipmap.detail);
        }

        //rating point
        String ratingPoint = JSONUtil.getString(data, "rating_point");
        String ratingCount = JSONUtil.getString(data, "rating_count");

        LogUtil.d(getClass(), "Rating count = " + ratingCount + " and Rating point = " + ratingPoint);

        // A computed rating of exactly 0 is shown as 5 stars instead of an empty bar. Any other
        // value is cast to float and shown as is.
        double currentRating = BaseOrderUtil.calculateRatingCount(ratingCount, ratingPoint);
        if (currentRating == 0) {
            rbDriverRating.setRating(5);
        } else {
            rbDriverRating.setRating((float) currentRating);
        }
    }
}
