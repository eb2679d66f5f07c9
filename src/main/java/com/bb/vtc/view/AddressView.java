/*
 * Address entry panel that holds departure, arrival and optional return addresses as JSON objects
 * and reports taps to an IAddressHandler. Inflation finds the widgets, binds click listeners on
 * the departure, arrival and return rows, and ties the return checkbox to the visibility of the
 * return row and delay field. showFrom and showFull switch between a departure-only step and the
 * full form. The display methods set a row's label from the object's "address" key and keep the
 * object, so the next tap hands it back to the handler. The handler must be set before any row is
 * tapped or the checkbox changes, because the listeners call it directly.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IAddressHandler;
import com.bb.vtc.handler.ISoftKeyboardHandler;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.Configuration;

import org.json.JSONObject;

public class AddressView extends MapOverlayView {
    /********************************************
     *        Variables                       *
     ********************************************/
    IAddressHandler addressHandler;
    /**
     * Last objects passed to the display methods, or chosen by the checkbox; each row's click
     * listener hands its object back to the handler.
     */
    JSONObject fromAddress;
    JSONObject toAddress;
    JSONObject returnAddress;
    ISoftKeyboardHandler softKeyboardHandler;
    /********************************************
     *        Widgets                         *
     ********************************************/
    View viewFrom;
    View viewTo;
    View viewReturn;
    View viewReturnOption;
    TextView txvAddressFrom;
    TextView txvAddressTo;
    TextView txvAddressReturn;
    CheckBox chkReturn;
    View viewReturnTime;
    EditText edtReturnAfterMin;

    /********************************************
     *        Public Methods                  *
     ********************************************/
    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public AddressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public ISoftKeyboardHandler getSoftKeyboardHandler() {
        return softKeyboardHandler;
    }

    public void setSoftKeyboardHandler(ISoftKeyboardHandler softKeyboardHandler) {
        this.softKeyboardHandler = softKeyboardHandler;
    }

    public void setAddressHandler(IAddressHandler handler) {
        addressHandler = handler;
    }

    /**
     * Needs onFinishInflate to have found the checkbox; its checked state is the only record kept
     * here of whether a return trip is wanted.
     */
    public boolean withReturnTrip() {
        return chkReturn.isChecked();
    }

    /**
     * Minutes typed in the return delay field, converted from the field's raw text by
     * StringUtil.getInt.
     */
    public int getReturnAfeterMin() {
        return StringUtil.getInt(edtReturnAfterMin.getText().toString());
    }

    /********************************************
     *        Implementation                  *
     ********************************************/
    @Override
    protected int getLayoutId() {
        return R.layout.view_address;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            viewFrom = findViewById(R.id.view_from);
            viewFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressHandler.onSelectFromAddress(fromAddress);
                }
            });

            viewTo = findViewById(R.id.view_to);
            viewTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressHandler.onSelectToAddress(toAddress);
                }
            });

            viewReturnOption = findViewById(R.id.view_return_option);
            viewReturnTime = findViewById(R.id.view_return_time);

            edtReturnAfterMin = findViewById(R.id.edt_return_after_min);
            TextView txvTimeUnit = findViewById(R.id.txv_time_unit);

            // The time unit label, the return row and the return checkbox are looked up with null
            // checks, so a layout may leave them out.
            if (txvTimeUnit != null) {
                txvTimeUnit.setText(new BundleService(context).loadTimeUnit());
            }

            viewReturn = findViewById(R.id.view_return);
            if (viewReturn != null) {
                viewReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressHandler.onSelectReturnAddress(returnAddress);
                    }
                });
            }

            txvAddressFrom = findViewById(R.id.txv_address_from);
            txvAddressTo = findViewById(R.id.txv_address_to);
            txvAddressReturn = findViewById(R.id.txv_address_return);

            chkReturn = findViewById(R.id.chk_return);
            if (chkReturn != null) {
                chkReturn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        viewReturn.setVisibility(isChecked ? VISIBLE : GONE);
                        viewReturnTime.setVisibility(isChecked ? VISIBLE : GONE);

                        // Ticking copies the departure object as the return address, so a return
                        // trip goes back to its starting point until the user picks another;
                        // unticking clears it.
                        if (isChecked) {
                            returnAddress = fromAddress;
                            addressHandler.onShowReturnAddress(returnAddress);
                        } else {
                            returnAddress = null;
                            addressHandler.onDeselectReturnAddress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Departure-only step: the arrival row and return option are hidden, the return trip unticked.
     */
    public void showFrom() {
        viewFrom.setVisibility(VISIBLE);
        viewTo.setVisibility(GONE);
        if (viewReturnOption != null)
            viewReturnOption.setVisibility(GONE);
        // Unticking a ticked box fires the checkbox listener, which clears returnAddress and calls
        // onDeselectReturnAddress on the handler.
        if (chkReturn != null)
            chkReturn.setChecked(false);
    }

    public void showFull() {
        viewFrom.setVisibility(VISIBLE);
        viewTo.setVisibility(VISIBLE);
        // The return option appears only when Configuration allows creating a return with the
        // order; this method never hides it and leaves that to showFrom.
        if (viewReturnOption != null && Configuration.getInstance(context).enableCreateReturnWhenMakeOrder()) {
            viewReturnOption.setVisibility(VISIBLE);
        }
    }

    /**
     * The label comes from the object's "address" key; the object itself is kept so a later tap on
     * the row passes it back to the handler.
     */
    public void displayFromAddress(JSONObject obj) {
        txvAddressFrom.setText(JSONUtil.getString(obj, "address"));
        fromAddress = obj;
    }

    public void displayToAddress(JSONObject obj) {
        txvAddressTo.setText(JSONUtil.getString(obj, "address"));
        toAddress = obj;
    }

    public void displayReturnAddress(JSONObject obj) {
        // Unlike the other rows, the return label may be missing from the layout, but the object
        // is stored either way.
        if (txvAddressReturn != null) {
            txvAddressReturn.setText(JSONUtil.getString(obj, "address"));
        }
        returnAddress = obj;
    }
}
