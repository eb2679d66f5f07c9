/*
 * Shows the full details of one order in an overlay. onFinishInflate caches each text field and
 * section from the layout, and fillOrder then copies an Order's dates, addresses, packages, price
 * and its sender and recipient JSON into them. Which sections appear depends on the order (booked,
 * not ended, has a delivery code) and on whether DataService reports the current user as a driver.
 * fillOrder must run only after inflation, because it writes through the cached fields.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.model.Order;
import com.bb.vtc.service.DataService;

import org.json.JSONObject;

public class OrderDetailView extends MapOverlayView {

	/**
	 * Text fields filled by fillOrder; each is looked up once in onFinishInflate.
	 */
	TextView txvCreatedTime,
			txvStartTime,
			txvPackages,
			txvFromAddress,
			txvToAddress,
			txvVehicleType,
			txvDistance,
			txvPrice,
			txvNote,

			txvSenderName,
			txvSenderPhone,
			txvSenderCompany,

			txvRecipientFirstName,
			txvRecipientLastName,
			txvRecipientPhone,
			txvRecipientCompany,
			txvRecipientCity,
			txvDeliveryCode;

	/**
	 * Whole sections that fillOrder shows or hides as one unit.
	 */
	View laySender,
			layBooking,
			layPrice,
			layDeliveryCode;

	@SuppressLint("NewApi")
	public OrderDetailView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public OrderDetailView(Context context) {
		super(context);
	}

	public OrderDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		// Layout the base class inflates; every id looked up in onFinishInflate must exist in it.
		return R.layout.view_order_detail;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		txvCreatedTime = findViewById(R.id.txv_created_time);
		txvStartTime = findViewById(R.id.txv_start_time);
		txvPackages = findViewById(R.id.txv_package);
		txvFromAddress = findViewById(R.id.txv_from_address);
		txvToAddress = findViewById(R.id.txv_to_address);
		txvVehicleType = findViewById(R.id.txv_vehicle_type);
		txvDistance = findViewById(R.id.txv_distance);
		txvPrice = findViewById(R.id.txv_price);
		txvNote = findViewById(R.id.txv_note);

		txvSenderName = findViewById(R.id.txv_sender_name);
		txvSenderPhone = findViewById(R.id.txv_sender_phone);
		txvSenderCompany = findViewById(R.id.txv_sender_company_name);

		txvRecipientFirstName = findViewById(R.id.txv_recipient_first_name);
		txvRecipientLastName = findViewById(R.id.txv_recipient_last_name);
		txvRecipientPhone = findViewById(R.id.txv_recipient_phone);
		txvRecipientCompany = findViewById(R.id.txv_recipient_company_name);
		txvRecipientCity = findViewById(R.id.txv_recipient_city);
		txvDeliveryCode = findViewById(R.id.txv_delivery_code);

		laySender = findViewById(R.id.lay_sender);
		layBooking = findViewById(R.id.lay_booking);
		layPrice = findViewById(R.id.lay_price);
		layDeliveryCode = findViewById(R.id.lay_delivery_code);
	}

	public void fillOrder(Order order) {

		// The created time is parsed with the "yyyy-MM-dd" pattern and shown again using the
		// localized format_date string resource.
		txvCreatedTime.setText(DateUtil.formatDate(order.getCreatedTime(), "yyyy-MM-dd", getResources().getString(R.string.format_date)));

		// The start time is filled in only for booked orders; otherwise the whole booking section
		// is hidden.
		if (order.isBooked()) {
			txvStartTime.setText(DateUtil.formatDate(order.getStartTime(), "yyyy-MM-dd", getResources().getString(R.string.format_date)));
			layBooking.setVisibility(View.VISIBLE);
		} else {
			layBooking.setVisibility(View.GONE);
		}

		// Non-drivers never see the sender section. Drivers see it, and for them the price section
		// stays hidden while the order is not ended. For non-drivers the price section keeps
		// whatever visibility the layout gave it.
		if (!DataService.isDriver(getContext())) {
			laySender.setVisibility(View.GONE);
		} else {
			layPrice.setVisibility(order.isNotEnded() ? View.GONE : View.VISIBLE);
		}

		// The delivery code appears only for non-drivers, and only when the order has one; a null
		// or empty code hides the section.
		if (DataService.isDriver(getContext()) || StringUtil.isNullOrEmpty(order.getDeliveryCode())) {
			layDeliveryCode.setVisibility(View.GONE);
		} else {
			txvDeliveryCode.setText(order.getDeliveryCode());
			layDeliveryCode.setVisibility(View.VISIBLE);
		}

		txvPackages.setText(order.stringifyPackages());
		txvFromAddress.setText(order.getFromAddress());
		txvToAddress.setText(order.getToAddress());
		txvVehicleType.setText(DataService.getVehicleTypeName(order.getVehicleTypeId(), getContext()));
		txvDistance.setText(order.getDistanceKm());
		txvPrice.setText(order.getTotalPriceCurrency());
		txvNote.setText(order.getNote());
		// Sender and recipient arrive as JSON objects, and each field is read by key through
		// JSONUtil, so these keys must match the order payload.
		JSONObject sender = order.getSender();
		txvSenderName.setText(JSONUtil.getString(sender, "name"));
		txvSenderPhone.setText(JSONUtil.getString(sender, "phone"));
		txvSenderCompany.setText(JSONUtil.getString(sender, "company_name"));
		JSONObject recipient = order.getRecipient();
		txvRecipientFirstName.setText(JSONUtil.getString(recipient, "first_name"));
		txvRecipientLastName.setText(JSONUtil.getString(recipient, "last_name"));
		txvRecipientPhone.setText(JSONUtil.getString(recipient, "phone"));
		txvRecipientCompany.setText(JSONUtil.getString(recipient, "company_name"));
		txvRecipientCity.setText(JSONUtil.getString(recipient, "city"));
	}
}
