/*
 * Runs the client's ride order end to end against the test backend. Each test sets backend config,
 * books a fixed route through the address dialog and presses Validate, then plays the driver's
 * side through direct API calls made with driver sessions and checks how the screens react.
 * enable_choose_driver selects whether the backend offers the order itself or the client picks a
 * driver from tabbed candidate lists. The helpers find fragments, dialogs and list rows by walking
 * the fragment manager and view trees, and after each tap they idle the main looper so the click's
 * posted work runs before the next check.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.dialog.OrderTypeDialog;
import com.bb.vtc.fragment.OrderChooseDriverFragment;
import com.bb.vtc.fragment.OrderCurrentClientFragment;
import com.bb.vtc.fragment.OrderWaitDriverFragment;
import com.bb.vtc.service.BundleService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The client's order from Validate to the driver's answer, the current order, calls and cancellation. */
public class OrderRequestTest extends AppRunner {

    @Test
    public void immediateOrderIsAcceptedThenTheClientCallsAndCancels() throws Exception {
        // order_0_free_cancel_min is set to 0, and the cancellation at the end is then expected to
        // report a fee of 8.00.
        backend.store().setConfig("enable_choose_driver", "0");
        backend.store().setSetting("order_0_free_cancel_min", "0");
        SideActivity activity = launch();
        logInAs(activity, "client@example.com", "client123");
        bookLouvreToEiffel(activity, "Cash");

        // Validate creates the order; the backend offers it to the nearest driver; the wait screen polls it
        click(activity, R.id.btn_validate);
        // orderIdOf waits until the wait screen has stored its first copy of the order.
        String orderId = orderIdOf(waitFor(() -> fragment(activity, OrderWaitDriverFragment.class)));
        // The backend picks the driver, so each known driver session is asked which one holds the
        // order.
        String driver = offeredTo(orderId);
        api("PUT", "/auth/order/" + orderId + "/accept", driver, null);
        poll(() -> fragment(activity, OrderCurrentClientFragment.class));
        String mobile = order(driver, orderId).getJSONObject("driver").getJSONObject("info").getString("mobile");
        // After acceptance the order's status must have bit 8 set; other bits are masked off so
        // extra flags do not fail the check.
        assertEquals(8, order(driver, orderId).getInt("status") & 8);

        // the phone icon dials the driver; a driver without a number gives a toast
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // This first call drains the intents already started, so the later callIntent sees only
        // the dial from the tap.
        callIntent(activity);
        click(activity, R.id.imv_phone);
        assertEquals("tel:" + mobile, callIntent(activity).getDataString());
        api("POST", "/auth/profile", driver, new JSONObject().put("mobile", ""));
        // The app keeps its own copy of the current order, so the test polls until that copy shows
        // the emptied number before tapping again.
        poll(() -> new BundleService(activity).loadCurrentOrder().optJSONObject("driver").optJSONObject("info").optString("mobile").isEmpty());
        click(activity, R.id.imv_phone);
        assertEquals(activity.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        // No dial intent may follow the toast.
        assertEquals(null, callIntent(activity));
        api("POST", "/auth/profile", driver, new JSONObject().put("mobile", mobile));

        // the left button cancels after a confirmation; the alert gives the fee
        click(activity, R.id.btn_left);
        waitFor(() -> alertShows(activity.getString(R.string.confirm_cancel)));
        // Declining the confirmation must leave bit 0x1000 of status clear; accepting it sets the
        // bit and shows the fee alert.
        answer(false);
        assertEquals(0, order(driver, orderId).getInt("status") & 0x1000);
        click(activity, R.id.btn_left);
        answer(true);
        // The expected message is the localized template with the amount and currency sign filled
        // in, here 8.00 and the euro sign.
        String fee = String.format(activity.getString(R.string.order_already_cancelled_with_price), "8.00", "\u20ac");
        waitFor(() -> alertShows(fee));
        assertEquals(0x1000, order(driver, orderId).getInt("status") & 0x1000);
    }

    @Test
    public void reservationAcceptedMovesToTheCurrentList() throws Exception {
        backend.store().setConfig("enable_choose_driver", "0");
        SideActivity activity = launch();
        logInAs(activity, "client@example.com", "client123");
        click(activity, R.id.view_order_type_main);
        // The order-type dialog switches to a reservation before the route is booked; the backend
        // is then expected to record order_type 1.
        click(activity, R.id.btn_reservation);
        // clickIn searches the dialog's own window, because a plain find would hit the activity's
        // Validate button with the same id first.
        clickIn(activity, OrderTypeDialog.class, R.id.btn_validate);
        bookLouvreToEiffel(activity, "Cash");

        click(activity, R.id.btn_validate);
        String orderId = orderIdOf(waitFor(() -> fragment(activity, OrderWaitDriverFragment.class)));
        String driver = offeredTo(orderId);
        assertEquals("1", order(driver, orderId).getString("order_type"));
        api("PUT", "/auth/order/" + orderId + "/accept", driver, null);
        // For a reservation the acceptance does not open the current order; the client gets an
        // alert saying it moved to the current list.
        assertEquals(activity.getString(R.string.order_moved_to_current_list), poll(() -> alertShown()));
        // OK closes the wait screen
        closeAlert();
        poll(() -> fragment(activity, OrderWaitDriverFragment.class) == null);
    }

    @Test
    public void clientCancelsWhileWaitingAfterConfirming() throws Exception {
        backend.store().setConfig("enable_choose_driver", "0");
        SideActivity activity = launch();
        logInAs(activity, "client@example.com", "client123");
        bookLouvreToEiffel(activity, "Cash");
        click(activity, R.id.btn_validate);
        String orderId = orderIdOf(waitFor(() -> fragment(activity, OrderWaitDriverFragment.class)));
        // A separate session for the same client reads the order through the API, independent of
        // the app's login.
        String client = session("client@example.com", "client123");

        click(activity, R.id.btn_left);
        assertEquals(activity.getString(R.string.confirm_cancel_order), waitForAlert(null));
        answer(false);
        // After No the 0x1000 bit stays clear; after Yes the wait screen closes and the bit is
        // set, read with optInt so a missing status counts as 0.
        assertEquals(0, order(client, orderId).getInt("status") & 0x1000);
        click(activity, R.id.btn_left);
        answer(true);
        waitFor(() -> fragment(activity, OrderWaitDriverFragment.class) == null);
        waitFor(() -> (order(client, orderId).optInt("status") & 0x1000) != 0);
    }

    @Test
    public void cardPaymentWithoutACardIsRefused() throws Exception {
        backend.store().setConfig("enable_choose_driver", "0");
        // Activation is turned off before the account is created through the public user endpoint,
        // and the test then logs in with it directly.
        backend.store().setConfig("client_register_activation_enabled", "0");
        api("POST", "/user/client", null, new JSONObject().put("email", "nocard@example.com").put("password", "nocard123")
                .put("first_name", "Nora").put("last_name", "Card"));
        // The finally block puts cash back as the only default after the test, whatever its
        // outcome.
        JSONArray types = backend.store().config().getJSONArray("payment_types");
        // an operator whose default payment type is the card
        for (int i = 0; i < types.length(); i++) {
            types.getJSONObject(i).put("is_default", "credit_card".equals(types.getJSONObject(i).getString("code")) ? "1" : "0");
        }
        try {
            SideActivity activity = launch();
            logInAs(activity, "nocard@example.com", "nocard123");
            // Passing null keeps the preselected payment type, which the next line checks is the
            // card.
            bookLouvreToEiffel(activity, null);
            assertEquals("Credit card", ((TextView) find(activity, R.id.lay_payment_type).findViewById(R.id.txv_name)).getText().toString());
            click(activity, R.id.btn_validate);
            assertEquals(activity.getString(R.string.must_select_credit_card), waitForAlert(null));
            // The refusal must keep the client off the wait screen.
            assertEquals(null, fragment(activity, OrderWaitDriverFragment.class));
        } finally {
            for (int i = 0; i < types.length(); i++) {
                types.getJSONObject(i).put("is_default", "cash".equals(types.getJSONObject(i).getString("code")) ? "1" : "0");
            }
        }
    }

    @Test
    public void clientChoosesADriverWhoRefusesThenAnotherWhoAccepts() throws Exception {
        // With driver choice on, Validate opens the candidate tabs instead of an order the backend
        // offers itself.
        backend.store().setConfig("enable_choose_driver", "1");
        SideActivity activity = launch();
        logInAs(activity, "client@example.com", "client123");
        bookLouvreToEiffel(activity, "Cash");

        // one tab per vehicle type; the Sedan tab lists the free Sedan drivers
        click(activity, R.id.btn_validate);
        OrderChooseDriverFragment choose = waitFor(() -> fragment(activity, OrderChooseDriverFragment.class));
        assertEquals(3, ((TabLayout) choose.getView().findViewById(R.id.tab_layout)).getTabCount());
        request(activity, "Julien");
        // while he answers, the list shows only him
        waitFor(() -> candidates(activity).equals(Arrays.asList("Julien")));
        String julien = session("driver@example.com", "driver123");
        // The id comes from the first driver's assigned order once the request reaches the
        // backend; optString with a null fallback keeps the wait going until then.
        String orderId = waitFor(() -> myAssigned(julien).optString("id", null));

        // the driver refuses: the candidates come back with an alert, without him
        api("PUT", "/auth/order/" + orderId + "/deny", julien, null);
        String denied = poll(() -> alertShown());
        // The alert text must equal the status_name the backend reports for the denied order.
        assertEquals(order(julien, orderId).getString("status_name"), denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a driver of the Van tab: the order is priced again as a Van
        ((TabLayout) choose.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        request(activity, "Karim");
        String karim = session("companydriver@example.com", "companydriver123");
        waitFor(() -> orderId.equals(myAssigned(karim).optString("id")));
        JSONObject order = order(karim, orderId);
        // The expected Van price is fetched from the price endpoint with the order's distance and
        // duration, and the two totals are compared as strings.
        String van = "/order/price?vehicle_type_id=2&distance=" + order.getString("distance") + "&duration=" + order.getString("duration");
        assertEquals(api("GET", van, null, null).getJSONObject("data").getJSONObject("price").getString("total"),
                order.getJSONObject("price").getString("total"));

        api("PUT", "/auth/order/" + orderId + "/accept", karim, null);
        poll(() -> fragment(activity, OrderCurrentClientFragment.class));
        assertEquals(8, order(karim, orderId).getInt("status") & 8);
        // The order is cancelled through the API at the end, leaving the client with no open
        // order.
        api("PUT", "/auth/order/" + orderId + "/cancel", session("client@example.com", "client123"), null);
    }

    @Test
    public void guestAskedToLogInOnRequestCanRequestTheDriverOnceLoggedIn() throws Exception {
        backend.store().setConfig("enable_choose_driver", "1");
        SideActivity activity = launch();
        bookLouvreToEiffel(activity, "Cash");
        click(activity, R.id.btn_validate);
        waitFor(() -> fragment(activity, OrderChooseDriverFragment.class));

        // a guest's request opens the sign-in instead, and nothing is assigned
        JSONObject listed = candidate(activity, "Julien");
        request(activity, "Julien");
        type(activity, R.id.edt_email, "client@example.com");
        type(activity, R.id.edt_password, "client123");
        // These fields belong to the sign-in form that the guest's request opened.
        click(activity, R.id.btn_signin);
        // once the candidates are listed again, Julien can still be requested
        poll(() -> candidate(activity, "Julien") != listed);
        // the list lays out its rows again
        poll(() -> true);
        TextView button = (TextView) requestButton(activity, "Julien");
        // After login the button must read Request again and be enabled, not left disabled.
        assertEquals(activity.getString(R.string.request), button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aSecondDriverWhoRefusesAlsoHandsTheChoiceBack() throws Exception {
        backend.store().setConfig("enable_choose_driver", "1");
        SideActivity activity = launch();
        logInAs(activity, "client@example.com", "client123");
        bookLouvreToEiffel(activity, "Cash");
        click(activity, R.id.btn_validate);
        TabLayout tabs = waitFor(() -> fragment(activity, OrderChooseDriverFragment.class)).getView().findViewById(R.id.tab_layout);
        request(activity, "Julien");
        String julien = session("driver@example.com", "driver123");
        String orderId = waitFor(() -> myAssigned(julien).optString("id", null));
        api("PUT", "/auth/order/" + orderId + "/deny", julien, null);
        // The first refusal is acknowledged and the Van tab chosen, the same setup as the previous
        // test.
        poll(() -> alertShown());
        closeAlert();
        tabs.getTabAt(1).select();
        request(activity, "Karim");
        String karim = session("companydriver@example.com", "companydriver123");
        waitFor(() -> orderId.equals(myAssigned(karim).optString("id")));

        // the second refusal is told as the first, and its OK lets the client choose again
        api("PUT", "/auth/order/" + orderId + "/deny", karim, null);
        assertEquals(order(karim, orderId).getString("status_name"), poll(() -> alertShown()));
        closeAlert();
        // The TabLayout's first child holds the tab views; the first tab being clickable shows
        // that the tabs accept a choice again.
        assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(0).isClickable());
        api("PUT", "/auth/order/" + orderId + "/cancel", session("client@example.com", "client123"), null);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the drawer and waits for the client's menu (the new-order map follows it). */
    private static void logInAs(SideActivity activity, String email, String password) {
        // Item 10 appears only in the client menu, so this helper suits client accounts only; a
        // driver login would never satisfy the wait.
        logIn(activity, email, password);
        waitFor(() -> menuIds(activity).contains(10));
    }

    /** Sets Louvre -> Eiffel Tower through the address search dialog's places tab, picks the payment type. */
    private static void bookLouvreToEiffel(SideActivity activity, String paymentType) {
        click(activity, R.id.view_from);
        TabLayout tabs = waitForView(activity, R.id.tab_layout);
        // Tab index 2 is the places tab; the first clickRow sets the pickup and the second the
        // destination.
        tabs.getTabAt(2).select();
        clickRow(activity, "Louvre Museum");
        clickRow(activity, "Eiffel Tower");
        if (paymentType != null) {
            click(activity, R.id.lay_payment_type);
            clickRow(activity, paymentType);
        }
        // the route is on the map and the price request is over
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) find(activity, R.id.map_view)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Taps the view with this id inside the shown fragment or dialog of this class (AppRunner.find looks in the activity first). */
    private static void clickIn(SideActivity activity, Class<? extends Fragment> type, int id) {
        View view = waitFor(() -> {
            Fragment fragment = fragment(activity, type);
            // A DialogFragment's views live in its dialog window, not in getView, so its decor
            // view is searched; a missing fragment yields null and the wait goes on.
            View root = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog().getWindow().getDecorView()
                    : fragment == null ? null : fragment.getView();
            return root == null ? null : root.findViewById(id);
        });
        view.performClick();
        // Idling the main looper runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a shown list whose item names this text. */
    private static void clickRow(SideActivity activity, String name) {
        ListView[] list = new ListView[1];
        // The wait returns the position, while the array records which list matched, since the
        // lambda can return only one value.
        int position = waitFor(() -> {
            for (ListView candidate : lists(activity)) {
                for (int i = 0; i < candidate.getAdapter().getCount(); i++) {
                    Object item = candidate.getAdapter().getItem(i);
                    if (item instanceof JSONObject && name.equals(((JSONObject) item).optString("name"))) {
                        list[0] = candidate;
                        return i;
                    }
                }
            }
            return null;
        });
        list[0].performItemClick(list[0].getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gathers every shown list that has an adapter, from visible fragments and open dialog
     * fragments.
     */
    private static List<ListView> lists(SideActivity activity) {
        List<ListView> found = new ArrayList<>();
        for (View root : roots(activity.getSupportFragmentManager(), new ArrayList<>())) {
            collectLists(root, found);
        }
        return found;
    }

    /**
     * Dialog fragments add their window's decor view when their dialog exists; a dialog fragment
     * without a dialog, like any other fragment, counts only while visible.
     */
    private static List<View> roots(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            } else if (fragment.isVisible()) {
                roots.add(fragment.getView());
            }
        }
        return roots;
    }

    /**
     * Recursion stops at a matching list, so lists nested inside it are not collected; a list that
     * is hidden or has no adapter is still searched as a ViewGroup.
     */
    private static void collectLists(View view, List<ListView> found) {
        if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The id of the order the wait screen follows (it stores each copy it polls). */
    private static String orderIdOf(OrderWaitDriverFragment wait) {
        BundleService bundle = new BundleService(wait.getContext());
        // The result stays null until the wait screen has stored an order; a stored order without
        // an id also keeps the wait going.
        return waitFor(() -> bundle.loadCurrentOrder() == null ? null : bundle.loadCurrentOrder().optString("id", null));
    }

    /** Presses Yes or No on the newest shown confirmation (the current-order screen may pop other alerts over it). */
    private static void answer(boolean yes) {
        AlertDialog confirm = waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scanning from the newest shown dialog backwards picks the topmost AlertDialog still
            // showing.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                    return (AlertDialog) shown.get(i);
                }
            }
            return null;
        });
        confirm.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown dialog carries this message. */
    private static boolean alertShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list also keeps dialogs already dismissed, so isShowing filters
            // them; dialogs without a standard message view are skipped.
            TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The newest dialer intent the activity started since the last look, if any. */
    private static Intent callIntent(SideActivity activity) {
        Intent call = null;
        // Every started intent is consumed and the last ACTION_CALL among them is kept; an empty
        // queue gives null.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            call = Intent.ACTION_CALL.equals(next.getAction()) ? next : call;
        }
        return call;
    }

    /** The message of the shown alert, if any. */
    private static String alertShown() {
        // Only the latest dialog is read: if it is closed or has no message view, the result is
        // null even when an older alert is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    /**
     * Wraps the checked exception so the helper can be called inside the waitFor lambdas.
     */
    private static JSONObject myAssigned(String driverSession) {
        try {
            return api("GET", "/auth/order/myassigned", driverSession, null).getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first names on the shown candidate lists. */
    private static List<String> candidates(SideActivity activity) {
        List<String> names = new ArrayList<>();
        for (ListView list : lists(activity)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each item is cast to a driver JSON with an info object, so this is meant only
                // for the candidate lists.
                names.add(((JSONObject) list.getAdapter().getItem(i)).optJSONObject("info").optString("first_name"));
            }
        }
        return names;
    }

    /** Taps Request on the shown candidate row of the driver with this first name. */
    private static void request(SideActivity activity, String firstName) {
        requestButton(activity, firstName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The listed candidate (the driver's list entry) with this first name, if shown. */
    private static JSONObject candidate(SideActivity activity, String firstName) {
        for (ListView list : lists(activity)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                JSONObject item = (JSONObject) list.getAdapter().getItem(i);
                // Returns the very object the adapter holds, so callers can compare by reference
                // to detect a reload.
                if (firstName.equals(item.optJSONObject("info").optString("first_name"))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The Request button of the shown candidate row of the driver with this first name. */
    private static View requestButton(SideActivity activity, String firstName) {
        View row = waitFor(() -> {
            for (ListView list : lists(activity)) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof JSONObject && firstName.equals(((JSONObject) item).optJSONObject("info").optString("first_name"))) {
                        // A laid-out row is found by subtracting the first visible position; a row
                        // off screen is built detached by the adapter, and its button is used
                        // instead.
                        View child = list.getChildAt(i - list.getFirstVisiblePosition());
                        return child != null ? child : list.getAdapter().getView(i, null, list);
                    }
                }
            }
            return null;
        });
        return row.findViewById(R.id.btn_request);
    }

    /** The session of the driver the backend offered this order to. */
    private static String offeredTo(String orderId) throws Exception {
        // The three driver accounts are tried in order and the first whose assigned order matches
        // is returned; if none matches, the test fails.
        String[][] drivers = {{"driver@example.com", "driver123"}, {"employee@example.com", "employee123"},
                {"companydriver@example.com", "companydriver123"}};
        for (String[] driver : drivers) {
            String session = session(driver[0], driver[1]);
            if (orderId.equals(api("GET", "/auth/order/myassigned", session, null).getJSONObject("data").optString("id"))) {
                return session;
            }
        }
        throw new AssertionError("order " + orderId + " offered to nobody");
    }
}
