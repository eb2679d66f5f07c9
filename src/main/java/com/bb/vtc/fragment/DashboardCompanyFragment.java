/*
 * Shows a company's dashboard: the company name, address and logo, its vehicle's model and plate,
 * counts of orders in four states, driver and vehicle totals, daily and weekly amounts, distance
 * traveled and acceptance rate. onCreateView binds the views and sets tap handlers that open list
 * or profile fragments through addFragmentOnDialog. onActivityCreated then calls loadData, which
 * fills the views from the stored user record and from an asynchronous statistics request. The
 * callback stores the four order counts in fields, and the order tiles' click handlers read those
 * fields to decide whether to open a list.
 */
package com.bb.vtc.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.Constant;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

// Company Dashboard
public class DashboardCompanyFragment extends DashboardFragment {

    /**
     * Passed to OrderHistoryFragment.setDefaultTab so that each history tile opens that screen on
     * a different starting tab.
     */
    private static int REALIZED = 0;
    private static int NOT_REALIZED = 1;

    /**
     * Detail icons beside each count; loadData clears one when its count is exactly "0" and
     * otherwise shows R.mipmap.detail.
     */
    private ImageView imvRealizedRaces,  imvUnRealizedRaces,  imvUpComingRaces,  imvRaceInProgress;
    private TextView txvRealizedRaces,  txvUnRealizedRaces,  txvUpComingRaces,  txvRaceInProgress;

    private TextView txvCompanyName,  txvCompanyAddress;
    private CircleImageView companyImage;
    /**
     * Set in loadData from the "company" object of the stored user record.
     */
    private JSONObject companyProfile;
    private ImageView imvDriverDetail, imvVehicleDetail;
    private TextView txvNumberOfDriver, txvNumberOfVehicle, txvDailyAmount, txvWeeklyAmount, txvDistanceTraveled, txvAcceptanceRate, txvModelName, txvPlateNumber;
    private ImageView imvRatingDetail;
    private int NUMBER_STARS = 5;

    /**
     * Raw strings from the statistics response, kept so the click handlers can compare them to
     * "0". They stay null until the response arrives, and a null count passes the handlers'
     * not-"0" check.
     */
    private String currentCount, upComingCount, unCompleteCount, completeCount, title;
    private int page;
    private DashboardCompanyDriverFragment parentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_company, container, false);

        // This is only looked up when unset, so a retained instance keeps its existing reference.
        // A company's own dashboard (role 4) sits in the dashboard dialog, with no such parent.
        if (parentFragment == null && getParentFragment() instanceof DashboardCompanyDriverFragment) {
            parentFragment = (DashboardCompanyDriverFragment) getParentFragment();
        }

        companyImage = view.findViewById(R.id.imv_company);
        txvCompanyName = view.findViewById(R.id.txv_company_name);
        txvCompanyAddress = view.findViewById(R.id.txv_company_address);

        txvRaceInProgress = view.findViewById(R.id.txv_race_in_progress);
        txvUpComingRaces = view.findViewById(R.id.txv_upcoming_races);
        txvUnRealizedRaces = view.findViewById(R.id.txv_unrealized_races);
        txvRealizedRaces = view.findViewById(R.id.txv_realized_races);

        imvRaceInProgress = view.findViewById(R.id.imv_race_in_progress);
        imvUpComingRaces = view.findViewById(R.id.imv_upcoming_races);
        imvUnRealizedRaces = view.findViewById(R.id.imv_unrealized_races);
        imvRealizedRaces = view.findViewById(R.id.imv_realized_races);

        txvNumberOfDriver = view.findViewById(R.id.txv_number_of_driver);
        txvNumberOfVehicle = view.findViewById(R.id.txv_number_of_vehicle);
        imvDriverDetail = view.findViewById(R.id.imv_driver_detail);
        imvVehicleDetail = view.findViewById(R.id.imv_vehicle_detail);
        txvDailyAmount = view.findViewById(R.id.txv_daily_amount);
        txvWeeklyAmount = view.findViewById(R.id.txv_weekly_amount);
        txvDistanceTraveled = view.findViewById(R.id.txv_distance_traveled);
        txvAcceptanceRate = view.findViewById(R.id.txv_acceptance_rate);

        txvModelName = view.findViewById(R.id.txv_model_name);
        txvPlateNumber = view.findViewById(R.id.txv_plate_number);

        // profile
        View layProfile = view.findViewById(R.id.lay_profile);
        // The profile, driver and vehicle tiles open their screens unconditionally, unlike the
        // order tiles below.
        layProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileCompanyFragment fragment = new ProfileCompanyFragment();
                addFragmentOnDialog(fragment);
            }
        });

        // upcoming orders
        View layUpcomingOrders = view.findViewById(R.id.lay_upcoming_orders);
        layUpcomingOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, "0" upcoming orders makes the tap do nothing, while "3" opens the
                // reserved-order list in company view.
                if (!"0".equals(upComingCount)) {
                    ReservedOrderListFragment fragment = new ReservedOrderListFragment();
                    fragment.setOrderViewType(Constant.COMPANY);
                    addFragmentOnDialog(fragment);
                }
            }
        });

        // not realized orders
        View layNotRealizedOrders = view.findViewById(R.id.lay_not_realized_orders);
        layNotRealizedOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"0".equals(unCompleteCount)) {
                    OrderHistoryFragment fragment = new OrderHistoryFragment();
                    // Both history tiles build the same fragment with setMyOwnOrders(false) and
                    // differ only in this default tab value.
                    fragment.setDefaultTab(NOT_REALIZED);
                    fragment.setMyOwnOrders(false);
                    addFragmentOnDialog(fragment);
                }
            }
        });

        // realized orders
        View layRealizedOrders = view.findViewById(R.id.lay_realized_orders);
        layRealizedOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"0".equals(completeCount)) {
                    OrderHistoryFragment fragment = new OrderHistoryFragment();
                    fragment.setDefaultTab(REALIZED);
                    fragment.setMyOwnOrders(false);
                    addFragmentOnDialog(fragment);
                }
            }
        });

        // driver
        View layDriver = view.findViewById(R.id.lay_driver);
        // Opens even when driver_count is "0", although loadData hides the detail icon in that
        // case; the vehicle tile behaves the same.
        layDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DriverListFragment fragment = new DriverListFragment();
                addFragmentOnDialog(fragment);
            }
        });

        // vehicle
        View layVehicle = view.findViewById(R.id.lay_vehicle);
        layVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VehicleListFragment fragment = new VehicleListFragment();
                addFragmentOnDialog(fragment);
            }
        });

        // current orders
        View layRaceInProgress = view.findViewById(R.id.lay_race_in_progress);
        layRaceInProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a count other than "0" opens the current-order list.
                if (!"0".equals(currentCount)) {
                    CurrentOrderListFragment fragment = new CurrentOrderListFragment();
                    addFragmentOnDialog(fragment);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as parentFragment and
        // the counts survive. onCreateView still runs again and rebinds the views, and loadData is
        // then called again here.
        setRetainInstance(true);
        // Must follow onCreateView, because loadData writes straight into the bound views.
        loadData();
    }

    @Override
    public void updateToolbar() {
    }

    private void loadData() {
        // User and settings come from local storage, while statistics come from the network. The
        // stored values are captured as finals so the callback can read the settings.
        BundleService bundleService = new BundleService(getContext());
        final JSONObject userData = bundleService.loadLoggedInUser();
        final JSONObject setting = bundleService.loadSettings();
        NetworkService networkService = new NetworkService(getContext());

        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // getJSONObject throws when a key is missing, which jumps to the outer catch and skips
            // every later step, including the statistics request and the vehicle fields.
            final JSONObject userProfile = userData.getJSONObject("profile");
            companyProfile = userData.getJSONObject("company");
            String companyName = companyProfile.getString("company_name");
            String companyAddress = companyProfile.getString("company_address");
            txvCompanyName.setText(companyName);
            txvCompanyAddress.setText(companyAddress);

            String companyImageURL = companyProfile.getString("logo_url");
            // The logo is decoded for a 180 by 180 target and fetched from the configured root URL
            // joined to logo_url with a "/".
            ImageSize imageSize = new ImageSize(180, 180);
            imageLoader.displayImage(Configuration.getInstance(context).getRootUrl() + "/" + companyImageURL, companyImage, imageSize);

            // statistic
            final JSONObject currentOrder = bundleService.loadCurrentOrder();
            // Asynchronous; the vehicle model and plate below are normally set before this
            // callback runs.
            networkService.loadUserStatistic(new IServiceResultHandler() {
                @Override
                public void onReceiveResult(ServiceResult serviceResult) {
                    // On failure the waiting dialog is hidden and the error text is shown in an
                    // alert, leaving every count field null.
                    if (serviceResult.containsError()) {
                        hideWaitingDialog();
                        showAlert(serviceResult.toString());
                    } else {
                        JSONObject statistic = (JSONObject) serviceResult.getData();
                        LogUtil.d(getClass(), "Company statistic: " + statistic);

                        try {
                            currentCount = statistic.getString("current_count");
                            upComingCount = statistic.getString("upcoming_count");
                            unCompleteCount = statistic.getString("uncompleted_count");
                            completeCount = statistic.getString("completed_count");

                            String weeklyAmount = statistic.getString("weekly_amount");
                            String dailyAmount = statistic.getString("daily_amount");
                            String traveledDistance = statistic.getString("traveled_distance");
                            String acceptCount = statistic.getString("accept_count");
                            String denyCount = statistic.getString("deny_count");
                            // Units come from the stored settings rather than the response, so a
                            // settings record without these keys aborts the whole update.
                            String currencyUnit = setting.getString("currency_symbol");
                            String distanceUnit = setting.getString("distance_unit");

                            String vehicleCount = statistic.getString("vehicle_count");
                            String driverCount = statistic.getString("driver_count");

                            txvRaceInProgress.setText(currentCount);
                            txvUpComingRaces.setText(upComingCount);
                            txvUnRealizedRaces.setText(unCompleteCount);
                            txvRealizedRaces.setText(completeCount);
                            txvNumberOfVehicle.setText(vehicleCount);
                            txvNumberOfDriver.setText(driverCount);

                            // Each pair of tiles follows the same rule: a count of exactly "0"
                            // removes the icon, and any other string, including "00", shows it.
                            if ("0".equals(currentCount)) {
                                imvRaceInProgress.setImageDrawable(null);
                            } else {
                                imvRaceInProgress.setImageResource(R.mipmap.detail);
                            }
                            if ("0".equals(upComingCount)) {
                                imvUpComingRaces.setImageDrawable(null);
                            } else {
                                imvUpComingRaces.setImageResource(R.mipmap.detail);
                            }
                            if ("0".equals(unCompleteCount)) {
                                imvUnRealizedRaces.setImageDrawable(null);
                            } else {
                                imvUnRealizedRaces.setImageResource(R.mipmap.detail);
                            }
                            if ("0".equals(completeCount)) {
                                imvRealizedRaces.setImageDrawable(null);
                            } else {
                                imvRealizedRaces.setImageResource(R.mipmap.detail);
                            }
                            if ("0".equals(vehicleCount)) {
                                imvVehicleDetail.setImageDrawable(null);
                            } else {
                                imvVehicleDetail.setImageResource(R.mipmap.detail);
                            }
                            if ("0".equals(driverCount)) {
                                imvDriverDetail.setImageDrawable(null);
                            } else {
                                imvDriverDetail.setImageResource(R.mipmap.detail);
                            }

                            // Amounts and distance are formatted by DataUtil with the units read
                            // above.
                            txvDailyAmount.setText(DataUtil.formatPrice(dailyAmount, currencyUnit));
                            txvWeeklyAmount.setText(DataUtil.formatPrice(weeklyAmount, currencyUnit));
                            txvDistanceTraveled.setText(DataUtil.formatDistance(traveledDistance, distanceUnit));
                            txvAcceptanceRate.setText(calculateAcceptanceRate(acceptCount, denyCount));
                        } catch (JSONException e) {
                            // A missing statistics key stops the updates at that point; any
                            // setText calls already made keep their new values.
                            e.printStackTrace();
                        }
                    }
                }
            });

            // A user record without a "vehicle" object throws here, leaving model and plate blank
            // after all the earlier fields are set.
            JSONObject vehicleObject = userData.getJSONObject("vehicle");
            String vehicleModel = vehicleObject.getString("model_name");
            String plateNumber = vehicleObject.getString("plate_number");
            txvModelName.setText(vehicleModel);
            txvPlateNumber.setText(plateNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Takes the smaller of the two ratios so that the larger side becomes maxImageSize and the
        // aspect is kept. For example, 400x200 with max 100 gives min(0.25, 0.5) = 0.25, so the
        // result is 100x50. Smaller images are scaled up the same way.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        // The target size is rounded, so each output side may differ from the exact product by up
        // to half a pixel.
        LogUtil.d(getClass(), "Destination height: " + newBitmap.getHeight());
        return newBitmap;
    }

    /**
     * Returns accept / (accept + deny) as a percentage with two decimals. For example, 3 accepted
     * and 1 denied gives 100 * 3 / 4 = "75.00 %". Null or empty counts are treated as 0.
     */
    private String calculateAcceptanceRate(String acceptCount, String denyCount) {
        double acceptanceRate = 0;
        if ("0".equals(acceptCount) && "0".equals(denyCount)) {
            return "0.00 %";
        } else {
            double numerator = 0, denominator = 0;

            if (!StringUtil.isNullOrEmpty(acceptCount)) {
                numerator = Double.parseDouble(acceptCount);
            }

            if (!StringUtil.isNullOrEmpty(denyCount)) {
                denominator = Double.parseDouble(denyCount);
            }
            // Catches zero totals that the string check misses, such as "" with "0" or "0.0" with
            // "0", avoiding a division by zero.
            if (numerator + denominator == 0) {
                return "0.00 %";
            }
            acceptanceRate = 100 * (numerator) / (numerator + denominator);
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            String ar = String.format("%.2f %s", acceptanceRate, "%");
            return ar;
        }
    }

    /**
     * Average rating as points divided by count, with a count of exactly "0" giving 0. For
     * example, count "4" and points "18" gives 4.5.
     */
    private double calculateRatingCount(String ratingCount, String ratingPoint) {
        double result = 0;
        if ("0".equals(ratingCount)) {
            result = 0;
        } else {
            double denominator = Double.parseDouble(ratingCount);
            double numerator = Double.parseDouble(ratingPoint);
            result = numerator / denominator;
        }
        return result;
    }
}
