/*
 * Shows one vehicle's details in a dialog fragment. The caller must pass the vehicle JSON through
 * setVehicle before onActivityCreated, where displayData copies its fields into text views. It
 * also loads the front photo and the type icon, and lists the vehicle's facilities in a horizontal
 * image list. While this fragment is shown, the toolbar's right button becomes a close button that
 * dismisses it.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.handler.IEmbeddedDialogHandler;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.adapter.HorizontalImageAdapter;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class VehicleFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    /**
     * Horizontal list of facility images, taken from the vehicle's "facilities" array.
     */
    RecyclerView rcvServices;

    ImageView imvPhoto;
    TextView txvVehicleGrayCard;
    TextView txvVehicleInsuranceCert;
    TextView txvVehicleBrandName;
    TextView txvVehicleModelName;
    TextView txvVehicleType;
    TextView txvVehiclePlateNumber;
    TextView txvExpirationDate;
    TextView txvSeats;
    TextView txvLuggages;
    TextView txvServices;
    ImageView imvVehicleTypeIcon;

    /**
     * Vehicle JSON supplied by the caller; every field displayed here is read from it.
     */
    JSONObject vehicle;

    public IEmbeddedDialogHandler getEmbeddedDialogHandler() {
        return embeddedDialogHandler;
    }

    /**
     * Must be called before the fragment reaches onActivityCreated, because displayData reads the
     * vehicle then and does not refresh later.
     */
    public void setVehicle(JSONObject vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Only binds the views; filling them waits for onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vehicle, container, false);

        imvPhoto = view.findViewById(R.id.imv_photo);
        txvVehicleGrayCard  = view.findViewById(R.id.txv_vehicle_gray_card);
        txvVehicleInsuranceCert = view.findViewById(R.id.txv_vehicle_insurance_cert);
        txvVehicleBrandName = view.findViewById(R.id.txv_vehicle_brand_name);
        txvVehicleModelName = view.findViewById(R.id.txv_vehicle_model_name);
        txvVehicleType = view.findViewById(R.id.txv_vehicle_type);
        txvVehiclePlateNumber  = view.findViewById(R.id.txv_vehicle_plate_number);
        txvSeats = view.findViewById(R.id.txv_seats);
        txvLuggages  = view.findViewById(R.id.txv_luggages);
        rcvServices = view.findViewById(R.id.rcv_services);
        txvExpirationDate  = view.findViewById(R.id.txv_expiration_date);
        imvVehicleTypeIcon = view.findViewById(R.id.imv_vehicle_type_icon);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayData();
    }

    /**
     * Reads all vehicle keys into views in one pass. Text fields are set directly, while the two
     * document fields show a count instead of a link.
     */
    private void displayData() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String grayCardURL = JSONUtil.getString(vehicle, "gray_card_url");
        String insuranceCertURL = JSONUtil.getString(vehicle, "insurance_cert_url");
        String frontImageURL = JSONUtil.getString(vehicle, "front_image_url");
        String vehicleTypeImageURL = JSONUtil.getString(vehicle, "vehicle_type_icon");
        String brandName = JSONUtil.getString(vehicle, "brand_name");
        String modelName = JSONUtil.getString(vehicle, "model_name");
        String vehicleTypeName = JSONUtil.getString(vehicle, "vehicle_type_name");
        String validityDate = JSONUtil.getString(vehicle, "insurance_expiration_date");
        // The insurance expiry arrives as year-month-day and is reformatted to day/month/year for
        // display.
        validityDate = DateUtil.formatDate(validityDate, "yyyy-MM-dd", "dd/MM/yyyy");
        String plateNumber = JSONUtil.getString(vehicle, "plate_number");

        txvVehicleBrandName.setText(brandName);
        txvVehicleModelName.setText(modelName);
        txvVehicleType.setText(vehicleTypeName);
        txvVehiclePlateNumber.setText(plateNumber);
        txvExpirationDate.setText(validityDate);
        // Seats and luggages are shown as the raw string values from the JSON.
        txvSeats.setText(JSONUtil.getString(vehicle, "seats"));
        txvLuggages.setText(JSONUtil.getString(vehicle, "luggages"));

        // Each document counts as "1" when its URL is present and "0" when it is null or empty, so
        // the field shows whether the document was uploaded.
        String grayCardCount = "1";
        if (StringUtil.isNullOrEmpty(grayCardURL)) {
            grayCardCount = "0";
        }
        String insuranceCertCount = "1";
        if (StringUtil.isNullOrEmpty(insuranceCertURL)) {
            insuranceCertCount = "0";
        }
        txvVehicleGrayCard.setText(grayCardCount);
        txvVehicleInsuranceCert.setText(insuranceCertCount);

        // Relative image paths are turned into full URLs through Configuration.getPageUrl before
        // ImageLoader fetches them asynchronously into the image views.
        imageLoader.displayImage(Configuration.getInstance(context).getPageUrl(frontImageURL, false), imvPhoto);
        imageLoader.displayImage(Configuration.getInstance(context).getPageUrl(vehicleTypeImageURL, false), imvVehicleTypeIcon);

        List<JSONObject> dataList = JSONUtil.getJSONObjectList(vehicle, "facilities");
        // The adapter reads each facility's "image_path" key to get the image it shows.
        HorizontalImageAdapter adapter = new HorizontalImageAdapter(dataList, "image_path", context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rcvServices.setLayoutManager(layoutManager);
        rcvServices.setAdapter(adapter);
    }

    @Override
    public void updateToolbar() {
        // Shows the shared right toolbar button as a close icon whose click dismisses this
        // fragment.
        Toolbar toolbar = getToolbar();
        if(toolbar != null) {
            ImageButton rightButton = (ImageButton) (toolbar.findViewById(R.id.btn_toolbar_right));
            if(rightButton != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setImageResource(R.mipmap.nav_close);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(false);
                    }
                });
            }
        }
    }
}
