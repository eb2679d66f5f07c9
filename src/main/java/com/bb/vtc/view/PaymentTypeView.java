/*
 * Shows the selected payment method and records its id for getSelectedPaymentTypeId. The method is
 * either a saved credit card, shown as a brand image and its last four digits, or a general
 * payment type, shown as a remote icon and a name. initDefault chooses between them: users who are
 * not logged in get the default payment type, and logged-in users get their default card if one
 * exists, otherwise the default payment type. A tap forwards to the control panel handler's
 * onShowPaymentType.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.payment.util.PaymentUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class PaymentTypeView extends MapOverlayView {

	IControlPanelHandler controlPanelHandler;

	TextView txvName;
	ImageView imvIcon;
	
	/**
	 * Id of the payment type behind what is shown. For a card this is the id of the stored
	 * "credit_card" payment type, not the card's own id.
	 */
	String selectedPaymentTypeId;

	@SuppressLint("NewApi")
	public PaymentTypeView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public PaymentTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PaymentTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaymentTypeView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_payment_type;
	}

	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}

	public String getSelectedPaymentTypeId() {
		return selectedPaymentTypeId;
	}
	
	public void displayCard(JSONObject card) {
		imvIcon.setVisibility(View.VISIBLE);

		JSONObject cardData = JSONUtil.getJSONObject(card, "data");

		if (imvIcon != null) {
			String cardType = JSONUtil.getString(cardData, "card_type");
			// A result of zero or less means there is no bundled image for this card type, so the
			// icon is hidden.
			int cardImageResId = PaymentUtil.getCardImage(cardType);
			if (cardImageResId > 0) {
				imvIcon.setImageResource(cardImageResId);
			} else {
				imvIcon.setVisibility(View.GONE);
			}
		}

		// Reads last_four first and falls back to last4, so card data in either shape shows its
		// digits.
		String last4 = JSONUtil.getString(cardData, "last_four");

		if (StringUtil.isNullOrEmpty(last4)) {
			last4 = JSONUtil.getString(cardData, "last4");
		}

		// Only the last four digits are shown after a masked prefix, for example "•••• 4242".
		txvName.setText("•••• " + last4);

		selectedPaymentTypeId = JSONUtil.getString(new BundleService(context).loadPaymentTypeByCode("credit_card"), "id");
	}

	public void displayPaymentType(JSONObject paymentType) {

		if (imvIcon != null) {
			String iconPath = JSONUtil.getString(paymentType, "icon_path");
			// icon_path is turned into a page URL by Configuration, and ImageLoader then fetches
			// it into imvIcon asynchronously.
			iconPath = Configuration.getInstance(context).getPageUrl(iconPath, false);
			ImageLoader.getInstance().displayImage(iconPath, imvIcon);
		}

		if (imvIcon != null)
			imvIcon.setVisibility(View.VISIBLE);

		txvName.setText(JSONUtil.getString(paymentType, "name"));
		
		selectedPaymentTypeId = JSONUtil.getString(paymentType, "id");
	}

	public void initDefault() {
		BundleService bundleService = new BundleService(getContext());

		// Users who are not logged in have no saved cards, so they skip straight to the default
		// payment type.
		if (bundleService.isNotLoggedIn()) {
			final JSONObject defaultPaymentType = bundleService
					.loadDefaultPaymentType();

			displayPaymentType(defaultPaymentType);
		} else {
			final JSONObject defaultCreditCard = bundleService
					.loadDefaultCreditCard();

			if (defaultCreditCard != null) {
				displayCard(defaultCreditCard);
			} else {
				final JSONObject defaultPaymentType = bundleService
						.loadDefaultPaymentType();

				displayPaymentType(defaultPaymentType);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View thisView = findViewById(R.id.lay_payment_type);
		thisView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlPanelHandler.onShowPaymentType();
			}
		});

		// These are looked up in onFinishInflate, so displayCard and displayPaymentType must not
		// be called before inflation finishes.
		txvName = findViewById(R.id.txv_name);
		imvIcon = findViewById(R.id.imv_icon);
	}
}
