/*
 * Robolectric tests that run the driver side of the app against a stub backend. Each test logs a
 * driver in, then creates or advances orders through HTTP calls to the backend. It presses the
 * app's buttons and checks both the views and the server's order record. Order progress is read as
 * bit flags in the order's status field, so each trip step is confirmed by testing a single bit.
 * App time moves forward by idling the main looper in whole seconds, so polls and countdowns run
 * without real waiting. Tests that change backend settings or open orders undo them in finally
 * blocks.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.fragment.MapDriverFragment;
import com.bb.vtc.fragment.OrderAssignedFragment;
import com.bb.vtc.fragment.OrderCurrentDriverFragment;
import com.bb.vtc.fragment.TimerJobFragment;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.rm.rmswitch.RMSwitch;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.backend.BackendServer;

/** The driver's screens: map and status, offers, trip steps, payment and cancelling. */
public class DriverJobsTest extends AppRunner {
    /**
     * Email of the driver account that most tests use; it always goes with the password
     * "driver123", both for the API session and for the app's login screen.
     */
    private static final String DRIVER = "driver@example.com";

    @Test
    public void driverMapKeepsTheDefaultVehicleAndGoesOfflineAndOnline() throws Exception {
        // An API session for the same driver, used to read and reset its status on the server
        // without going through the app's views.
        String driver = session(DRIVER, "driver123");
        try {
            goOfflineAndOnline(driver);
        } finally {
            // Puts the server status back to "0", the value this test reads while the switch shows
            // online, so a failure part-way does not leave the driver offline for later tests.
            api("PUT", "/auth/status", driver, new JSONObject().put("status", "0"));
        }
    }

    private void goOfflineAndOnline(String driver) throws Exception {
        SideActivity activity = launch();
        logIn(activity, DRIVER, "driver123");

        waitFor(() -> screen(activity) instanceof MapDriverFragment);
        BundleService bundle = new BundleService(activity);
        // Polls the locally stored default vehicle until its id reads "11", the vehicle this test
        // expects the driver to have.
        waitFor(() -> "11".equals(JSONUtil.getString(bundle.loadDriverDefaultVehicle(), "id")));
        // the map opened again (Current order, none running) takes over the toolbar's switch
        Fragment first = screen(activity);
        selectMenu(activity, 22);
        // Reference inequality with first proves that menu entry 22 built a new map fragment
        // rather than keeping the old one.
        waitFor(() -> screen(activity) instanceof MapDriverFragment && screen(activity) != first);
        RMSwitch avail = waitForView(activity, R.id.swt_avail);
        // The starting state the clicks below toggle from: switch checked and status text reading
        // online.
        waitFor(() -> avail.isChecked() && statusText(activity).equals(activity.getString(R.string.mode_online)));

        // going offline asks first; cancelling puts the switch back and changes nothing
        avail.performClick();
        // Answering No sends nothing, so the server status can be asserted as "0" at once, without
        // waiting.
        answer(activity.getString(R.string.confirm_not_available), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(avail.isChecked());
        assertEquals("0", driverStatus(driver));

        avail.performClick();
        answer(activity.getString(R.string.confirm_not_available), AlertDialog.BUTTON_POSITIVE);
        // After Yes, the server reports "2", which this test pairs with the offline text and the
        // unchecked switch.
        waitFor(() -> "2".equals(driverStatus(driver)) && !avail.isChecked()
                && statusText(activity).equals(activity.getString(R.string.mode_offline)));
        // The drawer icon changes later than the switch, so each check first lets one more second
        // of app time pass.
        waitFor(() -> {
            idleFor(1);
            return drawerIcon(activity) == R.mipmap.offline;
        });

        // Going back online asks no question: one click is enough to bring the server status back
        // to "0".
        avail.performClick();
        waitFor(() -> "0".equals(driverStatus(driver)) && avail.isChecked()
                && statusText(activity).equals(activity.getString(R.string.mode_online)));
        waitFor(() -> {
            idleFor(1);
            return drawerIcon(activity) == R.mipmap.free;
        });
    }

    @Test
    public void goingOfflineWithoutConnectionLeavesTheDriverOnline() throws Exception {
        SideActivity activity = launch();
        logIn(activity, DRIVER, "driver123");
        waitFor(() -> screen(activity) instanceof MapDriverFragment);
        RMSwitch avail = waitForView(activity, R.id.swt_avail);
        waitFor(() -> avail.isChecked() && statusText(activity).equals(activity.getString(R.string.mode_online)));

        // the request cannot reach the server, which keeps the driver online
        backend.stop();
        try {
            avail.performClick();
            answer(activity.getString(R.string.confirm_not_available), AlertDialog.BUTTON_POSITIVE);
            // The confirmation question shows again after the failed request, and the switch, the
            // text and the stored offline flag all keep the online state.
            waitForAlert(activity.getString(R.string.confirm_not_available));
            assertTrue(avail.isChecked());
            assertEquals(activity.getString(R.string.mode_online), statusText(activity));
            assertTrue(!new BundleService(activity).isOffline());
        } finally {
            // Restarts the stub backend on port 8480 and replaces the shared backend field, so
            // later tests can reach it again.
            backend = BackendServer.start(8480);
        }
    }

    @Test
    public void companyDriverWithoutDefaultVehicleIsToldSo() throws Exception {
        String company = session("companydriver@example.com", "companydriver123");
        // Clears the default flag on vehicle 12 through the API before launch, so this company
        // driver logs in with no default vehicle.
        api("PUT", "/auth/vehicle/12", company, new JSONObject().put("id", "12").put("is_default", "0"));
        SideActivity activity = launch();
        logIn(activity, "companydriver@example.com", "companydriver123");

        // The first alert after login must carry the no-default-vehicle message, and the stored
        // default vehicle is then null or an empty object.
        assertEquals(activity.getString(R.string.driver_no_default_vehicle), waitForAlert(null));
        JSONObject vehicle = new BundleService(activity).loadDriverDefaultVehicle();
        assertTrue(vehicle == null || vehicle.length() == 0);
    }

    @Test
    public void immediateOrderIsAcceptedDrivenAndPaid() throws Exception {
        // Collects the shadow of each media player created during the test, so the sounds can be
        // checked after the trip ends.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // the order screen's status sound runs on beyond the test, so only a release stops it
        DataSource statusSound = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI);
        // The notification-URI source gets a 600000 ms (ten-minute) duration, so its player would
        // still be playing at the end unless the app released it; other sources get default media
        // info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(statusSound)
                ? new ShadowMediaPlayer.MediaInfo(600000, 0) : new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String client = session("client@example.com", "client123");
        SideActivity activity = launch();
        logIn(activity, DRIVER, "driver123");
        waitFor(() -> screen(activity) instanceof MapDriverFragment);

        // A null pick time makes an immediate order, with order_type "0".
        long id = newOrder(client, null);
        TextView countDown = waitForOffer(activity);
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.new_order));
        idleFor(1);
        // One idle second after the offer shows, the countdown must read from 00:10 to 00:59, so
        // it started under a minute and is ticking; the text itself is the failure message.
        assertTrue(countDown.getText().toString(), countDown.getText().toString().matches("00:[1-5]\\d"));

        click(activity, R.id.btn_right);
        waitFor(() -> screen(activity) instanceof OrderCurrentDriverFragment);
        // Accepting sets bit 0x8 in the server's order status.
        assertTrue((status(order(client, id)) & 0x8) > 0);
        assertEquals(activity.getString(R.string.st_confirmed), waitFor(() -> statusText(activity)));

        // The current order's root view is kept so that later steps can find its buttons while the
        // trip map window sits on top.
        View current = screen(activity).getView();
        step(activity, current, R.string.btn_to_pick, client, id, 0x10);
        // the same step buttons on the trip map, reached through the trip row
        click(activity, R.id.view_trip);
        step(activity, tripMap(activity), R.string.btn_at_pick, client, id, 0x20);
        waitFor(() -> screen(activity).getChildFragmentManager().getFragments().isEmpty());
        step(activity, current, R.string.btn_onboard, client, id, 0x100);
        // The start step's returned order carries to_loc. Starting also fires a VIEW intent for
        // Waze navigation to those coordinates, formatted with Locale.US so the decimal separator
        // is a dot.
        JSONObject started = step(activity, current, R.string.btn_start, client, id, 0x200);
        JSONObject to = started.getJSONObject("to_loc");
        assertEquals(String.format(Locale.US, "waze://?ll=%f,%f&navigate=yes", to.getDouble("lat"), to.getDouble("lng")),
                started(activity, Intent.ACTION_VIEW).getDataString());

        // With CALL_PHONE granted, the phone button is expected to start an ACTION_CALL intent for
        // the client's number.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(activity, R.id.imv_phone);
        assertEquals("tel:33612345678", started(activity, Intent.ACTION_CALL).getDataString());

        // on the trip map: its toolbar's Waze button opens the store when Waze is missing; End
        click(activity, R.id.view_trip);
        View map = tripMap(activity);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        // Only the market URI has a resolver, and checkActivities(true) makes Robolectric reject
        // starts that nothing resolves, so the Waze intent fails and the button must fall back to
        // the store link.
        shadowOf(activity.getApplication()).checkActivities(true);
        View waze = map.findViewById(R.id.btn_toolbar_right);
        // The toolbar's Waze button shows only after some app time, so each check idles one
        // second.
        waitFor(() -> {
            idleFor(1);
            return waze.isShown();
        });
        waze.performClick();
        assertEquals(market.getDataString(), started(activity, Intent.ACTION_VIEW).getDataString());
        JSONObject ended = step(activity, map, R.string.btn_end, client, id, 0x400);
        // The navigation button has no id, so it is found as the ImageButton child whose drawable
        // is the toolbar's navigation icon; clicking it closes the trip map.
        Toolbar bar = map.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton && ((ImageButton) bar.getChildAt(i)).getDrawable() == bar.getNavigationIcon()) {
                bar.getChildAt(i).performClick();
            }
        }
        waitFor(() -> screen(activity).getChildFragmentManager().getFragments().isEmpty());
        JSONObject price = ended.getJSONObject("price");
        // The price shown must equal DataUtil.formatPrice of the ended order's total and its
        // currency symbol.
        assertEquals(DataUtil.formatPrice(price.getString("total"), price.getJSONObject("currency").getString("symbol")),
                ((TextView) waitForView(activity, R.id.txv_price)).getText().toString());
        // Paying sets bit 0x800 and payment_status "1"; the right button then reads Close and
        // leads back to the map.
        step(activity, current, R.string.btn_pay, client, id, 0x800);
        assertEquals("1", order(client, id).getString("payment_status"));
        waitForView(activity, R.id.txv_message);
        assertEquals(activity.getString(R.string.close), ((Button) find(activity, R.id.btn_right)).getText().toString());
        click(activity, R.id.btn_right);
        waitFor(() -> screen(activity) instanceof MapDriverFragment);
        // A fresh API session checks that the driver is back at status "0" once the trip is over.
        assertEquals("0", driverStatus(session(DRIVER, "driver123")));
        // each status sound was released by the next one, and the last as the order's screen went
        List<ShadowMediaPlayer> statusSounds = players.stream().filter(p -> statusSound.equals(p.getDataSource())).collect(Collectors.toList());
        // More than one player used the status sound, and all of them reached END, the state a
        // shadow player enters on release.
        assertTrue(statusSounds.size() > 1);
        assertTrue(statusSounds.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void acceptedOrderStaysCurrentWhenItsOfferCountdownEnds() throws Exception {
        String client = session("client@example.com", "client123");
        SideActivity activity = launch();
        logIn(activity, DRIVER, "driver123");
        waitFor(() -> screen(activity) instanceof MapDriverFragment);

        long id = newOrder(client, null);
        try {
            waitForOffer(activity);
            click(activity, R.id.btn_right);
            waitFor(() -> screen(activity) instanceof OrderCurrentDriverFragment);
            // the offer's 60 s pass on the current order screen: the order is never dropped from storage
            String key = new BundleService(activity).buildCurrentOrderKey();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            List<String> dropped = new ArrayList<>();
            // A notification for the current order key while the preferences no longer contain it
            // counts as the order being dropped.
            SharedPreferences.OnSharedPreferenceChangeListener watch = (changed, name) -> {
                if (key.equals(name) && !changed.contains(name)) {
                    dropped.add(name);
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(watch);
            // 62 one-second idles outlast the 60 s offer countdown by two seconds.
            for (int i = 0; i < 62; i++) {
                idleFor(1);
            }
            prefs.unregisterOnSharedPreferenceChangeListener(watch);
            assertTrue(dropped.isEmpty());
        } finally {
            // Cancels the order so that no current order carries over into the next test.
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
        }
    }

    @Test
    public void offersAreDeniedWhenRefusedOrTimedOutAndAnAcceptedOrderCanBeCancelled() throws Exception {
        String client = session("client@example.com", "client123");
        String driver = session(DRIVER, "driver123");
        SideActivity activity = launch();
        logIn(activity, DRIVER, "driver123");
        waitFor(() -> screen(activity) instanceof MapDriverFragment);

        long refused = newOrder(client, null);
        waitForOffer(activity);
        // The left button refuses the offer and asks to confirm the deny.
        click(activity, R.id.btn_left);
        answer(activity.getString(R.string.confirm_deny), AlertDialog.BUTTON_POSITIVE);
        // the offer closes once the server has the deny (its countdown hides as the deny is sent)
        waitFor(() -> fragment(activity, OrderAssignedFragment.class) == null);
        // The server must no longer hold "2" as the order's driver_id, the id this test treats as
        // this driver's.
        assertTrue(!"2".equals(order(client, refused).getString("driver_id")));

        long cancelled = newOrder(client, null);
        waitForOffer(activity);
        click(activity, R.id.btn_right);
        waitFor(() -> screen(activity) instanceof OrderCurrentDriverFragment);
        // On the current order the left button cancels. No must leave bit 0x1000 clear, while Yes
        // sets it.
        click(activity, R.id.btn_left);
        answer(activity.getString(R.string.confirm_cancel), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, status(order(client, cancelled)) & 0x1000);
        click(activity, R.id.btn_left);
        answer(activity.getString(R.string.confirm_cancel), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> (status(order(client, cancelled)) & 0x1000) > 0);
        // A second alert with the cancel text follows the server's change and is confirmed before
        // the map returns.
        answer(waitForAlert(activity.getString(R.string.confirm_cancel)), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen(activity) instanceof MapDriverFragment);
        assertEquals("0", driverStatus(driver));

        // Shortens the accept window to 4 s so the countdown ends well within the loop's 8 tries.
        backend.store().setSetting("timeout_order_wait_for_accept", "4");
        long late = 0;
        try {
            late = newOrder(client, null);
            waitForOffer(activity);
            // the app's countdown runs with the server's clock until it ends
            for (int i = 0; i < 8 && find(activity, R.id.txv_count_down) != null; i++) {
                Thread.sleep(1000);
                idleFor(1);
            }
            assertEquals(null, find(activity, R.id.txv_count_down));
            // the looper's clock runs ahead of the real one (waitForOffer idles by whole seconds)
            // and the offer's remaining seconds are rounded down, so the server's own window may
            // end up to a few real seconds after the app's countdown
            long lateId = late;
            waitFor(() -> {
                idleFor(1);
                return !"2".equals(JSONUtil.getString(order(client, lateId), "driver_id"));
            });
            // The offer must also be gone from the driver's myassigned reply, and five more idle
            // seconds of polling must not bring the countdown back.
            waitFor(() -> !hasOffer(driver));
            idleFor(5);
            assertEquals(null, find(activity, R.id.txv_count_down));
        } finally {
            backend.store().setSetting("timeout_order_wait_for_accept", "60");
            // an offer left open would come back to life with the 60 s window in the next test
            if (late > 0) {
                api("PUT", "/auth/order/" + late + "/cancel", client, new JSONObject());
            }
        }
    }

    @Test
    public void reservationIsAcceptedButNotAtPickBeforeItsTime() throws Exception {
        String client = session("client@example.com", "client123");
        String driver = session(DRIVER, "driver123");
        // Forbids at-pick before the pick time for this test; finally sets it back to "1".
        backend.store().setConfig("allow_at_pick_before_pick_time", "0");
        // inHours(2) makes a reservation two hours ahead.
        long id = newOrder(client, inHours(2));
        try {
            SideActivity activity = launch();
            logIn(activity, DRIVER, "driver123");
            waitFor(() -> screen(activity) instanceof MapDriverFragment);
            waitForOffer(activity);
            click(activity, R.id.btn_right);
            // Accepting a reservation shows an acknowledgement alert instead of opening the
            // current order, and the driver stays on the map.
            answer(activity.getString(R.string.reservation_accepted), AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> find(activity, R.id.txv_count_down) == null);
            assertTrue((status(order(client, id)) & 0x8) > 0);
            assertTrue(screen(activity) instanceof MapDriverFragment);

            // on the way early (sent through the API): Current order now opens the reservation
            api("PUT", "/auth/order/" + id + "/topick", driver, new JSONObject());
            selectMenu(activity, 22);
            waitFor(() -> screen(activity) instanceof OrderCurrentDriverFragment);
            Button right = rightButton(activity, R.string.btn_at_pick);
            right.performClick();
            // The early at-pick is refused with the before-pick-time alert, so bit 0x20 stays
            // clear on the server.
            answer(activity.getString(R.string.at_pick_before_pick_time), AlertDialog.BUTTON_POSITIVE);
            assertEquals(0, status(order(client, id)) & 0x20);
        } finally {
            backend.store().setConfig("allow_at_pick_before_pick_time", "1");
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
        }
    }

    @Test
    public void tripMapRefusingAnEarlyAtPickStillFollowsTheOrder() throws Exception {
        String client = session("client@example.com", "client123");
        String driver = session(DRIVER, "driver123");
        backend.store().setConfig("allow_at_pick_before_pick_time", "0");
        long id = newOrder(client, inHours(2));
        try {
            // Accepting and heading out are done through the API before launch, so login opens the
            // current order directly.
            api("PUT", "/auth/order/" + id + "/accept", driver, new JSONObject());
            api("PUT", "/auth/order/" + id + "/topick", driver, new JSONObject());
            SideActivity activity = launch();
            logIn(activity, DRIVER, "driver123");
            waitFor(() -> screen(activity) instanceof OrderCurrentDriverFragment);
            click(activity, R.id.view_trip);
            Button right = tripMap(activity).findViewById(R.id.btn_right);
            waitFor(() -> right.isShown() && right.getText().toString().equals(activity.getString(R.string.btn_at_pick)));
            right.performClick();
            answer(activity.getString(R.string.at_pick_before_pick_time), AlertDialog.BUTTON_POSITIVE);

            // the client cancels: the trip map's polls tell the driver
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
            // This alert must appear with no button pressed, so it can only come from the trip map
            // noticing the cancel.
            answer(activity.getString(R.string.order_already_cancelled), AlertDialog.BUTTON_POSITIVE);
        } finally {
            backend.store().setConfig("allow_at_pick_before_pick_time", "1");
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
        }
    }

    @Test
    public void dueReservationOpensAndHeadingOutRefusedKeepsItsSteps() throws Exception {
        String client = session("client@example.com", "client123");
        String driver = session(DRIVER, "driver123");
        // Both config flags are turned on only for this test and set back to "0" in finally.
        backend.store().setConfig("enable_reload_other_orders", "1");
        backend.store().setConfig("force_driver_cancel_over_time_enabled", "1");
        // inHours(0) puts the pick time at now, so the reservation is already due when the driver
        // logs in.
        long id = newOrder(client, inHours(0));
        try {
            api("PUT", "/auth/order/" + id + "/accept", driver, new JSONObject());
            SideActivity activity = launch();
            logIn(activity, DRIVER, "driver123");
            // its pick time has come: the app opens it; heading out now is asked first, No sends nothing
            rightButton(activity, R.string.btn_to_pick).performClick();
            answer(activity.getString(R.string.confirm_to_pick_reservation), AlertDialog.BUTTON_NEGATIVE);
            // After No, bit 0x10 is still clear on the server.
            assertEquals(0, status(order(client, id)) & 0x10);
            // on the way (sent through the API): the screen's next poll shows the at-pick step
            api("PUT", "/auth/order/" + id + "/topick", driver, new JSONObject());
            rightButton(activity, R.string.btn_at_pick);
        } finally {
            backend.store().setConfig("enable_reload_other_orders", "0");
            backend.store().setConfig("force_driver_cancel_over_time_enabled", "0");
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String statusText(SideActivity activity) {
        // Null when no status view is found, which never equals an expected text.
        TextView status = find(activity, R.id.txv_status);
        return status == null ? null : status.getText().toString();
    }

    private static int drawerIcon(SideActivity activity) {
        ImageView icon = activity.findViewById(R.id.imv_status);
        // 0 when the view or its drawable is missing; otherwise, the resource id the drawable was
        // created from, which is compared with the mipmap ids.
        return icon == null || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The shown right button once it reads this label (the screen's polls run on). */
    private static Button rightButton(SideActivity activity, int label) {
        return poll(() -> {
            // Null until the button exists and reads the label; the button itself once it does.
            Button button = find(activity, R.id.btn_right);
            return button != null && button.getText().toString().equals(activity.getString(label)) ? button : null;
        });
    }

    /** Lets the app's time pass by seconds (its 5 s polls, the countdowns). */
    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The offer screen's countdown once a poll brings the order dispatched to this driver. */
    private static TextView waitForOffer(SideActivity activity) {
        return waitFor(() -> {
            // Idles one second before each look, so the app's polls get the time to fetch the
            // offer.
            idleFor(1);
            return find(activity, R.id.txv_count_down);
        });
    }

    /** Presses root's right button once it reads this label; returns the order once the server has the bit. */
    private static JSONObject step(SideActivity activity, View root, int label, String session, long id, int bit) {
        // Looked up once in root. The wait below needs it shown, with the label, and no poll in
        // flight that could overwrite the view afterwards.
        Button right = root.findViewById(R.id.btn_right);
        waitFor(() -> {
            idleFor(1);
            return right.isShown() && right.getText().toString().equals(activity.getString(label)) && !polling(screen(activity));
        });
        // taken before the step: the trip map closes (its views leave root) once at the pick-up place
        TextView status = root.findViewById(R.id.txv_status);
        right.performClick();
        // Runs the click's queued main-looper work before the server is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the bit on the server, then reads the order again, so the returned object
        // holds the fields after the step (for 0x400, the price).
        JSONObject order = waitFor(() -> (status(order(session, id)) & bit) > 0 ? order(session, id) : null);
        // The screen has caught up once its status view shows the order's status_name.
        waitFor(() -> JSONUtil.getString(order, "status_name").equals(status.getText().toString()));
        return order;
    }

    /**
     * Whether the screen or a window over it has a poll in flight: its late answer would show the
     * order as it was before the step (after Pay the polling has ended, so nothing corrects it).
     */
    private static boolean polling(Fragment screen) {
        // Copied into a new list so the screen itself can be added and checked along with its
        // windows.
        List<Fragment> fragments = new ArrayList<>(screen.getChildFragmentManager().getFragments());
        fragments.add(screen);
        try {
            // isBusy is private in TimerJobFragment and is read by reflection; if the field is
            // missing, the test fails with an AssertionError.
            Field busy = TimerJobFragment.class.getDeclaredField("isBusy");
            busy.setAccessible(true);
            for (Fragment fragment : fragments) {
                if (fragment instanceof TimerJobFragment && busy.getBoolean(fragment)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The trip map's window once it shows over the current order. */
    private static View tripMap(SideActivity activity) {
        return waitFor(() -> {
            for (Fragment fragment : screen(activity).getChildFragmentManager().getFragments()) {
                // Each child is cast to DialogFragment; the one with a showing dialog that holds
                // map_view is the trip map, and its window's decor view is returned.
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.map_view) != null) {
                    return dialog.getWindow().getDecorView();
                }
            }
            return null;
        });
    }

    /** The next started activity's intent with this action (others before it are skipped). */
    private static Intent started(SideActivity activity, String action) {
        return waitFor(() -> {
            // Pops started intents off the shadow activity's queue, dropping those with another
            // action; the dropped ones are not put back.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && !action.equals(intent.getAction())) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
            return intent;
        });
    }

    /** A client's order near the driver: immediate, or a reservation for pickTime. */
    private static long newOrder(String client, String pickTime) throws Exception {
        // order_type "0" is immediate and "1" is a reservation; vehicle type 1 and payment type 1,
        // from the Louvre to the Arc de Triomphe.
        JSONObject body = new JSONObject().put("order_type", pickTime == null ? "0" : "1").put("vehicle_type_id", "1")
                .put("payment_type_id", "1")
                .put("from_loc", new JSONObject().put("address", "Louvre, Paris").put("lat", 48.8606).put("lng", 2.3376))
                .put("to_loc", new JSONObject().put("address", "Arc de Triomphe, Paris").put("lat", 48.8738).put("lng", 2.295));
        if (pickTime != null) {
            body.put("pick_time", pickTime);
        }
        // The new order's id, read from data.id in the API reply.
        return api("POST", "/auth/order", client, body).getJSONObject("data").getLong("id");
    }

    private static String inHours(int hours) {
        // The local time plus the given hours in yyyy-MM-dd HH:mm:ss, for example 10:00:00 plus 2
        // gives 12:00:00 on the same day.
        return LocalDateTime.now().plusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static int status(JSONObject order) {
        // optInt gives 0 when status is missing, so every bit test then reads as not set.
        return order.optInt("status");
    }

    private static boolean hasOffer(String session) {
        try {
            // True while the data object from myassigned has an id, meaning an order is still
            // offered to this driver. Checked exceptions are rethrown unchecked so that lambdas
            // can call this.
            return api("GET", "/auth/order/myassigned", session, null).getJSONObject("data").has("id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String driverStatus(String session) {
        try {
            // The driver's status string as the server holds it; failures are rethrown unchecked
            // for the same lambda use.
            return api("GET", "/auth/status", session, null).getJSONObject("data").getString("status");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
