/*
 * Shows the promo code entered for the order, or a "- - -" placeholder when there is none, and
 * keeps the code in promoCode. A tap passes the current code, which may be null, to the control
 * panel handler's onShowPromoCode so it can be edited.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;

public class PromoCodeView extends MapOverlayView {

	IControlPanelHandler controlPanelHandler;

	String promoCode;
	TextView txvPromoCode;

	@SuppressLint("NewApi")
	public PromoCodeView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public PromoCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PromoCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PromoCodeView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_promo_code;
	}

	public void setControlPanelHandler(IControlPanelHandler controlPanelHandler) {
		this.controlPanelHandler = controlPanelHandler;
	}

	public void displayData(String promoCode) {
		this.promoCode = promoCode;
		// Null and empty codes both show the placeholder, but the field keeps the value as given,
		// so an empty string stays empty rather than becoming null.
		if (!StringUtil.isNullOrEmpty(promoCode)) {
			txvPromoCode.setText(promoCode);
		} else {
			txvPromoCode.setText("- - -");
		}
	}

	public void initDefault() {
		// Shows the same placeholder as displayData for an empty code, with the stored code
		// cleared to null.
		promoCode = null;
		txvPromoCode.setText("- - -");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View thisView = findViewById(R.id.lay_main);
		thisView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlPanelHandler.onShowPromoCode(promoCode);
			}
		});

		txvPromoCode = findViewById(R.id.txv_promo_code);
	}
}
