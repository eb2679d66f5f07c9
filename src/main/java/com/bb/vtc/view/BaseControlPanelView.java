/*
 * Base order-entry control panel drawn over the map that gathers departure, arrival, optional
 * return address, order type, payment type and vehicle type through child views it finds on
 * inflation or receives from setters. It registers itself as the handler of those child views,
 * keeps copies of the chosen addresses and forwards most events to an external
 * IControlPanelHandler, updating its own widgets before forwarding. The flag
 * alreadyEnterAllAddresses drives a two-step flow. While it is false, the validate button confirms
 * the departure. Once displayFullAddress sets it, the same button validates all addresses, the
 * reset button shows and single-address display calls are ignored; initDefault and reset return
 * the panel to the first step.
 */
package com.bb.vtc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.handler.IControlPanelHandler;
import com.bb.vtc.handler.IUserMapHandler;
import com.bb.vtc.service.BundleService;

import java.util.Date;

import org.json.JSONObject;

public abstract class BaseControlPanelView extends MapOverlayView implements IControlPanelHandler {
    /********************************************
     *        Variables                       *
     ********************************************/
    protected IUserMapHandler mapHandler;
    protected IControlPanelHandler controlPanelHandler;
    /**
     * Phase flag: false while only the departure is being chosen, set true by displayFullAddress,
     * cleared by initDefault and reset; it picks the validate action, overrides enabledValidate
     * and controls the reset button.
     */
    protected boolean alreadyEnterAllAddresses;
    protected JSONObject fromAddress;
    protected JSONObject toAddress;
    protected JSONObject returnAddress;
    protected boolean isDepartureTime;
    /********************************************
     *        Widgets                         *
     ********************************************/
    protected Button btnValidate;
    protected Button btnReset;
    protected View viewTop;
    protected View viewBottom;
    protected OrderTypeView viewOrderType;
    protected OrderOptionsView viewOrderOptions;
    protected PaymentTypeView viewPaymentType;
    protected AddressView viewAddress;
    protected VehicleTypeView viewVehicleType;
    protected ReturnDriverView viewReturnDriver;
    protected VehicleTypeOptionsView viewVehicleTypeOptions;
    protected Button btnCurrentLocation;
    /**
     * Whether the vehicle type options panel is open; flipped by onChangeShowVehicleTypeOptions
     * through the show and hide methods.
     */
    protected boolean showVehicleTypeOptions;
    protected PriceView viewPrice;

    public boolean isDepartureTime() {
        return isDepartureTime;
    }

    /********************************************
     *        Constructors                    *
     ********************************************/
    @SuppressLint("NewApi")
    public BaseControlPanelView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public BaseControlPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseControlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseControlPanelView(Context context) {
        super(context);
    }

    public PriceView getViewPrice() {
        return viewPrice;
    }

    /********************************************
     *        Public Methods                  *
     ********************************************/
    public void setControlPanelHandler(IControlPanelHandler handler) {
        controlPanelHandler = handler;
    }

    /**
     * Replaces the address view found in the layout, registers this panel as its handler and calls
     * initDefault, so the new view starts at the departure-only step.
     */
    public void setAddressView(AddressView viewAddress) {
        this.viewAddress = viewAddress;
        this.viewAddress.setAddressHandler(this);
        initDefault();
    }

    /**
     * This setter and the next three swap in an externally held child view and wire this panel as
     * its handler, as onFinishInflate does for views found in the layout.
     */
    public void setPaymentTypeView(PaymentTypeView viewPaymentType) {
        this.viewPaymentType = viewPaymentType;
        this.viewPaymentType.setControlPanelHandler(this);
    }

    public void setOrderOptionsView(OrderOptionsView viewOrderOptions) {
        this.viewOrderOptions = viewOrderOptions;
        this.viewOrderOptions.setControlPanelHandler(this);
    }

    public void setOrderTypeView(OrderTypeView viewOrderType) {
        this.viewOrderType = viewOrderType;
        this.viewOrderType.setControlPanelHandler(this);
    }

    public void setPriceView(PriceView viewPrice) {
        this.viewPrice = viewPrice;
        this.viewPrice.setControlPanelHandler(this);
    }

    public void setMapHandler(IUserMapHandler mapHandler) {
        this.mapHandler = mapHandler;
    }

    /**
     * Lighter than reset: it leaves the validate button text and the price view alone and calls
     * initDefault rather than reset on the order type view.
     */
    public void initDefault() {
        alreadyEnterAllAddresses = false;

        if (btnReset != null) {
            btnReset.setVisibility(GONE);
        }

        if (viewBottom != null) {
            viewBottom.setVisibility(GONE);
        }

        if (viewAddress != null) {
            viewAddress.showFrom();
        }

        if (viewPaymentType != null) {
            viewPaymentType.initDefault();
        }

        if (viewOrderType != null) {
            viewOrderType.initDefault();
        }

        if (viewVehicleType != null) {
            viewVehicleType.initDefault();
        }

        // With the flag just cleared, this closes the options panel and keeps the reset button
        // hidden.
        hideVehicleTypeOptions();
    }

    /**
     * reset control panel
     */
    public void reset() {
        alreadyEnterAllAddresses = false;

        if (btnReset != null) {
            btnReset.setVisibility(GONE);
        }

        // Dereferences btnValidate without a check, so onFinishInflate must have run.
        btnValidate.setText(getContext().getString(R.string.btn_validate_departure));

        if (viewBottom != null) {
            viewBottom.setVisibility(GONE);
        }

        if (viewAddress != null) {
            viewAddress.showFrom();
        }

        if (viewPaymentType != null) {
            viewPaymentType.initDefault();
        }

        if (viewOrderType != null) {
            viewOrderType.reset();
        }

        if (viewVehicleType != null) {
            viewVehicleType.initDefault();
        }

        if (viewPrice != null) {
            viewPrice.initDefault();
        }

        hideVehicleTypeOptions();
    }


    /********************************************
     *        Getters                         *
     ********************************************/
    /**
     * Returns chosen vehicle type id of the customer
     *
     * @return vehicle type id of null if customer didn't choose any yet
     */
    public String getSelectedVehicleTypeId() {
        // The getters below fall back when a child view is absent: null ids, false flags, 0
        // minutes, or the current moment for the reserved time.
        return viewVehicleType != null ? viewVehicleType.getSelectedVehicleTypeId() : null;
    }

    /**
     * Returns whether customer wants a return trip
     *
     * @return true if customer wants a return trip, false otherwise
     */
    public boolean withReturnTrip() {
        return viewAddress != null ? viewAddress.withReturnTrip() : false;
    }

    /**
     * Returns number of minutes from now that customer wants return driver to return
     *
     * @return number of minutes from now that customer wants return driver to return
     */
    public int getReturnAfterMin() {
        return viewAddress != null ? viewAddress.getReturnAfeterMin() : 0;
    }

    /**
     * Returns payment type of the user input
     *
     * @return payment type of the user input
     */
    public String getPaymentTypeId() {
        return viewPaymentType != null ? viewPaymentType.getSelectedPaymentTypeId() : null;
    }

    /**
     * Returns the reserved time
     *
     * @return the reserved time
     */
    public Date getReservedTime() {
        // new Date() is the moment of the call, so without an order type view the order reads as
        // being for now.
        return viewOrderType != null ? viewOrderType.getReservedTime() : new Date();
    }

    /**
     * Returns true if the order is reserved
     *
     * @return true if the order is reserved
     */
    public boolean isReserved() {
        return viewOrderType != null ? viewOrderType.isReserved() : false;
    }

    /**
     * Returns true if the order is reserved at departure time
     *
     * @return true if the order is reserved at departure time
     */
    public boolean isDepatureTime() {
        // Reads the order type view, whereas isDepartureTime() returns this class's own field.
        return viewOrderType != null ? viewOrderType.isDepartureTime() : false;
    }

    /**
     * Displays two addresses at the top and open the bottom panel
     *
     * @param fromAddress departure address
     * @param toAddress   arrival address
     */
    public void displayFullAddress(JSONObject fromAddress, JSONObject toAddress) {
        // Calls AddressView's display methods directly, so this class's flag-guarded
        // displayFromAddress and displayToAddress are bypassed; the flag is set only afterwards.
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;

        if (btnReset != null) {
            btnReset.setVisibility(VISIBLE);
        }

        if (viewBottom != null) {
            viewBottom.setVisibility(VISIBLE);
        }

        if (viewAddress != null) {
            viewAddress.showFull();
            viewAddress.displayFromAddress(fromAddress);
            viewAddress.displayToAddress(toAddress);
        }

        alreadyEnterAllAddresses = true;
        // From here the validate button's click runs onValidateAllAddresses instead of
        // onValidateDeparture.
        btnValidate.setText(getContext().getString(R.string.btn_validate));
    }

    /**
     * Displays return address
     *
     * @param returnAddress
     */
    public void displayReturnAddress(JSONObject returnAddress) {
        // Stored even when no address view exists, so onSelectReturnAddress can still report it
        // later.
        this.returnAddress = returnAddress;
        if (viewAddress != null) {
            viewAddress.displayReturnAddress(returnAddress);
        }
    }

    /********************************************
     *        Implementation                  *
     ********************************************/

    @Override
    protected int getLayoutId() {
        return R.layout.view_control_panel;
    }

    @Override
    public void onSelectFromAddress(JSONObject obj) {
        // These three callbacks come from AddressView row taps: each stores the object and
        // forwards it, so controlPanelHandler must be set first.
        fromAddress = obj;
        controlPanelHandler.onSelectFromAddress(fromAddress);
    }

    @Override
    public void onSelectToAddress(JSONObject obj) {
        toAddress = obj;
        controlPanelHandler.onSelectToAddress(toAddress);
    }

    @Override
    public void onSelectReturnAddress(JSONObject obj) {
        returnAddress = obj;
        controlPanelHandler.onSelectReturnAddress(returnAddress);
    }

    @Override
    public void onChangeShowVehicleTypeOptions() {
        if (showVehicleTypeOptions) {
            hideVehicleTypeOptions();
        } else {
            showVehicleTypeOptions();
        }
    }

    @Override
    public void onSelectVehicleType(JSONObject vehicleType) {
        viewVehicleType.displayVehicleType(vehicleType);
        viewVehicleTypeOptions.setFromAddress(fromAddress);
        hideVehicleTypeOptions();
        mapHandler.onChangedVehicleTypeId(JSONUtil.getString(vehicleType, "id"));
    }

    /**
     * Hook for subclasses; does nothing here
     */
    public void updateClosestTimeVehicleType() {
        return;
    }

    @Override
    public void onShowSelectCompany(JSONObject company) {
    }

    @Override
    public void onSelectCompany(JSONObject company) {
    }

    /**
     * Change status of button with condition
     *
     * @param cond true if the button is enable. Otherwise is not.
     */
    public void enabledValidate(boolean cond) {
        // Once both addresses are entered the argument is ignored. Example: cond false with the
        // flag true still enables the button; with the flag false it disables it.
        if (alreadyEnterAllAddresses) {
            btnValidate.setEnabled(true);
        } else {
            btnValidate.setEnabled(cond);
        }
    }

    /**
     * Show vehicle type options
     */
    protected void showVehicleTypeOptions() {
        // The flag flips only when an options view exists; the reset button is hidden in either
        // case while the panel is open.
        if (viewVehicleTypeOptions != null) {
            showVehicleTypeOptions = true;
            viewVehicleTypeOptions.setVisibility(VISIBLE);
            btnCurrentLocation.setVisibility(GONE);
        }

        if (btnReset != null) {
            btnReset.setVisibility(GONE);
        }
    }

    /**
     * Hide vehicle type options
     */
    public void hideVehicleTypeOptions() {
        if (viewVehicleTypeOptions != null) {
            viewVehicleTypeOptions.setVisibility(GONE);
            showVehicleTypeOptions = false;
            if (btnCurrentLocation != null) {
                btnCurrentLocation.setVisibility(VISIBLE);
            }
        }

        if (btnReset != null) {
            // Example: closing the panel on the departure step keeps reset hidden; after
            // displayFullAddress it shows reset again.
            if (alreadyEnterAllAddresses) {
                btnReset.setVisibility(VISIBLE);
            } else {
                btnReset.setVisibility(GONE);
            }
        }
    }

    /**
     * Display only; onSelectOrderType also forwards the choice to the handler.
     */
    public void displayOrderType(boolean reserved, Date date, boolean departure) {
        viewOrderType.displayOrderType(reserved, date, departure);
    }

    public boolean isAlreadyEnterAllAddresses() {
        return alreadyEnterAllAddresses;
    }

    @Override
    public void onSelectOrderType(boolean reserved, Date date, boolean departure) {
        // Updates the local view before the handler hears of it, so the handler sees the new order
        // type already on screen.
        displayOrderType(reserved, date, departure);
        controlPanelHandler.onSelectOrderType(reserved, date, departure);
    }

    @Override
    public void onShowOrderTypeOptions(boolean reserved, Date date, boolean departure) {
        controlPanelHandler.onShowOrderTypeOptions(reserved, date, departure);
    }

    @Override
    public void onEnterOrderOptions() {
    }

    @Override
    public void onShowOrderOptions() {
        controlPanelHandler.onShowOrderOptions();
    }

    @Override
    public void onShowFullAddress(JSONObject fromAddress, JSONObject toAddress) {
        // The panel switches to the full step before forwarding, so the handler sees
        // alreadyEnterAllAddresses already true.
        displayFullAddress(fromAddress, toAddress);
        controlPanelHandler.onShowFullAddress(fromAddress, toAddress);
    }

    @Override
    public void onShowReturnAddress(JSONObject returnAddress) {
        displayReturnAddress(returnAddress);
        controlPanelHandler.onShowReturnAddress(returnAddress);
    }

    @Override
    public void onSelectPaymentType(JSONObject paymentType) {
        if (viewPaymentType != null) {
            viewPaymentType.displayPaymentType(paymentType);
        }
    }

    @Override
    public void onSelectCard(JSONObject card) {
        if (viewPaymentType != null) {
            viewPaymentType.displayCard(card);
        }
    }

    @Override
    public void onShowPaymentType() {
        controlPanelHandler.onShowPaymentType();
    }

    public void displayFromAddress(JSONObject obj) {
        // Ignored once all addresses are entered, so only initDefault or reset lets a new
        // departure through; it also keeps the vehicle type options' departure in sync.
        if (!alreadyEnterAllAddresses) {
            fromAddress = obj;
            if (viewAddress != null) {
                viewAddress.displayFromAddress(obj);
            }

            if (viewVehicleTypeOptions != null) {
                viewVehicleTypeOptions.setFromAddress(obj);
            }
        }
    }

    public void displayToAddress(JSONObject obj) {
        // Same guard as displayFromAddress: after the full step starts, the arrival can change
        // only through displayFullAddress or onSelectToAddress.
        if (!alreadyEnterAllAddresses) {
            toAddress = obj;
            if (viewAddress != null) {
                viewAddress.displayToAddress(obj);
            }
        }
    }

    @Override
    public void onReset() {
        // Uses initDefault, not reset: the validate button text and price view are left to the
        // handler. The draft order and the chosen promo code go, as with the New order menu entry.
        initDefault();
        BundleService bundleService = new BundleService(getContext());
        bundleService.saveOrder(null);
        bundleService.savePromoCode(null);
        // The handler is told last, after local state is back at the first step and the stored
        // order and promo code are cleared.
        controlPanelHandler.onReset();
    }

    @Override
    public void onValidateDeparture() {
        controlPanelHandler.onValidateDeparture();
    }

    @Override
    public void onValidateAllAddresses() {
        controlPanelHandler.onValidateAllAddresses();
    }

    @Override
    public void onDeselectReturnAddress() {
        // Clears the stored return address before forwarding, mirroring AddressView unticking its
        // return checkbox.
        returnAddress = null;
        controlPanelHandler.onDeselectReturnAddress();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout editor preview nothing is looked up or wired, so every widget field stays
        // null there.
        if (!isInEditMode()) {
            btnValidate = findViewById(R.id.btn_validate);
            btnValidate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button serves both steps; the phase flag chooses which handler
                    // callback runs.
                    if (!alreadyEnterAllAddresses) {
                        onValidateDeparture();
                    } else {
                        onValidateAllAddresses();
                    }
                }
            });

            btnReset = findViewById(R.id.btn_reset);
            // Apart from btnValidate, each child view is optional in the layout and wired only
            // when found.
            if (btnReset != null) {
                btnReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReset();
                    }
                });
            }

            viewTop = findViewById(R.id.view_top);
            viewBottom = findViewById(R.id.view_bottom);

            viewOrderType = findViewById(R.id.view_order_type);
            if (viewOrderType != null) {
                viewOrderType.setControlPanelHandler(this);
            }

            viewOrderOptions = findViewById(R.id.view_order_options);
            if (viewOrderOptions != null) {
                viewOrderOptions.setControlPanelHandler(this);
            }

            viewPaymentType = findViewById(R.id.view_payment_type);
            if (viewPaymentType != null) {
                viewPaymentType.setControlPanelHandler(this);
            }

            // This layout's address view can later be replaced through setAddressView.
            viewAddress = findViewById(R.id.view_address);
            if (viewAddress != null) {
                viewAddress.setAddressHandler(this);
            }

            viewReturnDriver = findViewById(R.id.view_return_driver);

            viewVehicleType = findViewById(R.id.view_vehicle_type);
            if (viewVehicleType != null) {
                viewVehicleType.setControlPanelHandler(this);
            }

            viewVehicleTypeOptions = findViewById(R.id.view_vehicle_type_options);
            if (viewVehicleTypeOptions != null) {
                viewVehicleTypeOptions.setControlPanelHandler(this);
            }

            // Taps on view_dummy or view_dummy_parent close the vehicle type options panel.
            View viewDummy = findViewById(R.id.view_dummy);
            if (viewDummy != null) {
                viewDummy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideVehicleTypeOptions();
                    }
                });
            }

            View viewDummyParent = findViewById(R.id.view_dummy_parent);
            if (viewDummyParent != null) {
                viewDummyParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideVehicleTypeOptions();
                    }
                });
            }
        }
    }
}
