/*
 * Loads the user's rating summary from the network and shows the average on a star bar, a total
 * line and a count for each star level. onCreateView binds the views, onActivityCreated starts
 * loadRating, and the callback stores the response in rating before calling displayData. The
 * rating_data field arrives as a JSON string that is parsed into an object keyed "1" to "5".
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.BaseOrderUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends com.bb.corelib.fragment.v4.BaseFragment {

    private SimpleRatingBar rbDriver;
    private TextView txvTotal, txvOneStar, txvTwoStar, txvThreeStar, txvFourStar, txvFiveStar;
    private JSONObject rating;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rating, container, false);

        rbDriver = view.findViewById(R.id.rb_driver);
        txvTotal = view.findViewById(R.id.txv_total);
        txvOneStar = view.findViewById(R.id.txv_one_star);
        txvTwoStar = view.findViewById(R.id.txv_two_star);
        txvThreeStar = view.findViewById(R.id.txv_three_star);
        txvFourStar = view.findViewById(R.id.txv_four_star);
        txvFiveStar = view.findViewById(R.id.txv_five_star);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadData();
    }

    private void loadData() {
        // The waiting dialog is hidden in both branches of the callback.
        showWaitingDialog(context.getString(R.string.wait_loading_data));
        NetworkService service = new NetworkService(getActivity());
        service.loadRating(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                if (serviceResult.containsError()){
                    hideWaitingDialog();
                    showAlert(serviceResult.toString());
                }
                else {
                    hideWaitingDialog();
                    // The response data is cast to JSONObject and kept in the field that
                    // displayData reads.
                    rating = (JSONObject) serviceResult.getData();
                    displayData();
                }
            }
        });
    }

    private void displayData() {
        // The answer can arrive after the screen has been closed; getResources would then throw.
        if (!isAdded()) return;
        String ratingCount = JSONUtil.getString(rating, "rating_count");
        String ratingPoint = JSONUtil.getString(rating, "rating_point");
        String ratingDataStr = JSONUtil.getString(rating, "rating_data");
        // If parsing throws, the stack trace is printed and ratingData stays null for the per-star
        // lookups below.
        JSONObject ratingData = null;
        try {
            ratingData = new JSONObject(ratingDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: rating_point "4.5" and rating_count "12" give "4.5 <points_on> 12 <orders>",
        // with the orders string lower-cased.
        txvTotal.setText(ratingPoint + " " + getResources().getString(R.string.points_on) + " " + ratingCount + " " + getResources().getString(R.string.orders).toLowerCase());
        String oneStarRating = JSONUtil.getString(ratingData, "1");
        String twoStarRating = JSONUtil.getString(ratingData, "2");
        String threeStarRating = JSONUtil.getString(ratingData, "3");
        String fourStarRating = JSONUtil.getString(ratingData, "4");
        String fiveStarRating = JSONUtil.getString(ratingData, "5");
        int oneStar = 0, twoStar = 0, threeStar = 0, fourStar = 0, fiveStar = 0;
        // A missing or empty count stays 0; a non-numeric string would throw NumberFormatException
        // from the Integer constructor.
        if (!StringUtil.isNullOrEmpty(oneStarRating))
            oneStar = new Integer(oneStarRating);
        if (!StringUtil.isNullOrEmpty(twoStarRating))
            twoStar = new Integer(twoStarRating);
        if (!StringUtil.isNullOrEmpty(threeStarRating))
            threeStar = new Integer(threeStarRating);
        if (!StringUtil.isNullOrEmpty(fourStarRating))
            fourStar = new Integer(fourStarRating);
        if (!StringUtil.isNullOrEmpty(fiveStarRating))
            fiveStar = new Integer(fiveStarRating);

        // The average is computed by BaseOrderUtil from the raw count and point strings.
        double average = BaseOrderUtil.calculateRatingCount(ratingCount, ratingPoint);

        // An average of exactly 0 shows a full five stars instead of an empty bar.
        if (average == 0)
            rbDriver.setRating(5);
        else
            rbDriver.setRating((float) average);

        // Appending "" turns each count into text; passing an int to setText would make it look up
        // a string resource id.
        txvOneStar.setText(oneStar + "");
        txvTwoStar.setText(twoStar + "");
        txvThreeStar.setText(threeStar + "");
        txvFourStar.setText(fourStar + "");
        txvFiveStar.setText(fiveStar + "");
    }

    @Override
    public void updateToolbar() {

    }
}
