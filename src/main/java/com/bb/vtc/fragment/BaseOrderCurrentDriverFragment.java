/*
 * Shows the driver's view of an order in progress: the client's photo and name, the passenger's
 * name and a tappable phone number. onActivityCreated loads the persisted order when none was
 * passed in, displays it and checks its status. It then subscribes to Pusher, or, when Pusher is
 * off, starts a timer whose only job is polling the order. Cancelling goes through a confirm
 * dialog and NetworkService, and handleCancel from the base class processes the result. Passenger
 * details take priority over the client's wherever both could apply.
 */
package com.bb.vtc.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bb.corelib.handler.IConfirmHandler;
import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.R;
import com.bb.vtc.dialog.OrderDialog;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.bb.vtc.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rm.rmswitch.RMSwitch;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public abstract class BaseOrderCurrentDriverFragment extends OrderCurrentBaseFragment {

    TextView txvClientName;

    TextView txvPassengerName;

    CircleImageView imvPhoto;

    TextView txvPhone;

    protected boolean isPaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_current_driver, container, false);

        loadControls();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the client fragment, an order passed in is not written back to BundleService
        // here.
        if (order == null) {
            order = new BundleService(context).loadCurrentOrder();
        }
        displayData(order);

        checkOrderStatus();

        // Created after the first display and status check; the cancel requests below use it.
        service = new NetworkService(context);

        // Pusher and polling are alternatives here: the timer starts only when Pusher is off,
        // since this fragment's tick does nothing but poll.
        if (Configuration.getInstance(context).isPusherEnabled()) {
            initOrderChangedPusher();
        } else {
            startDoTimerJob();
        }
    }

    @Override
    protected void loadControls() {
        super.loadControls();

        txvClientName = view.findViewById(R.id.txv_client_name);
        txvPassengerName = view.findViewById(R.id.txv_passenger_name);
        imvPhoto = view.findViewById(R.id.imv_photo);
        txvPhone = view.findViewById(R.id.txv_phone);
        // Tapping the number triggers the base class's call(), which goes with the number getPhone
        // picks.
        txvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        // When back is set, the root gets wrap-content params with zero margins, replacing the
        // layout params it was given.
        if (back) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected String getPhone() {
        String phone = null;

        // It will display the passenger's phone number if it exists;
        // otherwise show the client's phone number
        JSONObject passenger = JSONUtil.getJSONObject(order, "passenger");
        // An empty passenger object or a blank passenger phone both fall back to client.mobile.
        if (passenger != null && passenger.length() > 0) {
            phone = JSONUtil.getString(passenger, "phone");
        }
        if (StringUtil.isNullOrEmpty(phone)) {
            JSONObject client = JSONUtil.getJSONObject(order, "client");
            phone = JSONUtil.getString(client, "mobile");
        }

        return phone;
    }

    protected String getPassengerName(JSONObject order) {
        JSONObject passenger = JSONUtil.getJSONObject(order, "passenger");
        // A missing or empty passenger falls back to the client's names; unlike getPhone, a
        // passenger object that has no names does not fall back.
        if (passenger == null || passenger.length() == 0) {
            passenger = JSONUtil.getJSONObject(order, "client");
        }
        String firstName = JSONUtil.getString(passenger, "first_name");
        String lastName = JSONUtil.getString(passenger, "last_name");

        return DataUtil.formatName(firstName, lastName);
    }

    /**
     * Refreshes the text fields like displayData but does not reload the client photo.
     */
    protected void redisplayData(JSONObject order) {
        // Common parts
        super.displayData(order);

        JSONObject client = JSONUtil.getJSONObject(order, "client");
        txvClientName.setText(DataUtil.getName(client));
        if (txvPassengerName != null) {
            txvPassengerName.setText(getPassengerName(order));
        }
        txvPhone.setText(getPhone());
    }

    @Override
    protected void displayData(JSONObject order) {
        // Common parts
        super.displayData(order);

        JSONObject client = JSONUtil.getJSONObject(order, "client");

        String photoUrl = JSONUtil.getString(client, "photo_url");
        photoUrl = Configuration.getInstance(context).getPageUrl(photoUrl, false);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader loads the resolved photo URL asynchronously into the circular image view.
        imageLoader.displayImage(photoUrl, imvPhoto);

        txvClientName.setText(DataUtil.getName(client));
        if (txvPassengerName != null) {
            txvPassengerName.setText(getPassengerName(order));
        }
        txvPhone.setText(getPhone());
    }

    @Override
    protected void doTimerJob() {
        // Load order frequently when Pusher is not enabled
        if (!Configuration.getInstance(context).isPusherEnabled()) {
            loadOrder();
        }
    }

    @Override
    protected void cancelOrder() {
        stopLoadOrder = true;

        // Both buttons stay hidden after a confirm and come back only through onCancel.
        btnLeft.setVisibility(View.INVISIBLE);

        btnRight.setVisibility(View.INVISIBLE);

        // Confirm before cancelling
        showConfirm(getConfirmCancelText(), new IConfirmHandler() {
            @Override
            public void onConfirm() {
                startOperation();
                service.cancelOrder(JSONUtil.getString(order, "id"), new IServiceResultHandler() {
                    @Override
                    public void onReceiveResult(ServiceResult serviceResult) {
                        handleCancel(serviceResult);
                    }
                });
            }

            @Override
            public void onCancel() {
                stopLoadOrder = false;
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected boolean alreadyWait() {
        // On the driver side this always answers false to the base class's alreadyWait check.
        return false;
    }

    @Override
    public void updateToolbar() {
        Toolbar toolbar = getToolbar();

        ImageButton btnRight = null;
        RMSwitch swtAvail = null;
        if (toolbar != null) {
            btnRight = toolbar.findViewById(R.id.btn_toolbar_right);
            swtAvail = toolbar.findViewById(R.id.swt_avail);
        }

        if (swtAvail != null) {
            // The swt_avail toolbar switch is hidden on this screen, while the right button opens
            // the order dialog as on the client side.
            swtAvail.setVisibility(View.GONE);
        }

        if (btnRight != null) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setImageResource(R.mipmap.order);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog uses the order as it stands at tap time, not when the listener
                    // was set.
                    OrderDialog dialog = OrderDialog.newInstance(order);
                    dialog.show(getFragmentManager(), OrderDialog.class.getName());
                }
            });
        }
    }
}
