/*
 * Follows a ride booked directly through the backend API and accepted by its driver, on the
 * client's screens: current order, details, destination change, trip map, return trip and history.
 * order finds the driver's session in DRIVERS from the order's driver_id, then step sends each
 * driver action as a PUT while tests wait or poll the UI for the result. cancelLiveOrders runs
 * after every test and cancels each current or waiting order so the drivers are free for the next
 * booking. Config flags switched on by a test are reset in finally.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.dialog.OrderDialog;
import com.bb.vtc.dialog.OrderHistoryDialog;
import com.bb.vtc.fragment.AddressToSearchFragment;
import com.bb.vtc.fragment.MapTripClientFragment;
import com.bb.vtc.fragment.OrderCurrentClientFragment;
import com.bb.vtc.fragment.OrderListFragment;
import com.bb.vtc.fragment.OrderWaitDriverFragment;
import com.bb.vtc.fragment.ReturnOrderFragment;
import com.bb.vtc.util.BaseOrderUtil;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The client's order once a driver has accepted it: follow, change, map, details, end, history. */
public class ClientOrderTest extends AppRunner {

    /**
     * Each row is driver id, email and password; order matches the order's driver_id against the
     * first column.
     */
    static final String[][] DRIVERS = {{"2", "driver@example.com", "driver123"}, {"5", "employee@example.com", "employee123"}};

    static JSONObject loc(String address, double lat, double lng) throws Exception {
        // Coordinates go to the backend as strings, e.g. 48.8606 becomes "48.8606".
        return new JSONObject().put("address", address).put("lat", String.valueOf(lat)).put("lng", String.valueOf(lng));
    }

    static String client() throws Exception {
        return session("client@example.com", "client123");
    }

    /** Books an immediate cash ride as the client's app does, has its driver accept it and take the steps given. */
    static String[] order(String... steps) throws Exception {
        JSONObject body = new JSONObject().put("order_type", "0").put("vehicle_type_id", "1").put("payment_type_id", "1")
                .put("from_loc", loc("Louvre Museum", 48.8606, 2.3376)).put("to_loc", loc("Eiffel Tower", 48.8584, 2.2945))
                .put("extra", new JSONObject().put("note", "Two big bags"))
                .put("passenger", new JSONObject().put("first_name", "Anne").put("last_name", "Roy").put("phone", "33600000001"));
        // The backend assigns the driver; its driver_id picks the driver account whose session
        // later sends the steps.
        JSONObject order = api("POST", "/auth/order", client(), body).getJSONObject("data");
        String driver = null;
        for (String[] d : DRIVERS) {
            if (d[0].equals(order.getString("driver_id"))) {
                driver = session(d[1], d[2]);
            }
        }
        // o[0] is the order id and o[1] the driver's session, the pair step expects.
        String[] o = {order.getString("id"), driver};
        // accept always comes first, then the given steps in order; order("topick") sends accept
        // then topick.
        step(o, "accept");
        for (String s : steps) {
            step(o, s);
        }
        return o;
    }

    static JSONObject step(String[] order, String action) throws Exception {
        // Actions go as PUT /auth/order/<id>/<action> with the driver's session and an empty body.
        JSONObject answer = api("PUT", "/auth/order/" + order[0] + "/" + action, order[1], new JSONObject());
        // The whole answer is the failure message, so a refused step shows the server's reason.
        assertEquals(answer.toString(), "ok", answer.getString("status"));
        return answer.getJSONObject("data");
    }

    static JSONObject serverOrder(String id) throws Exception {
        // Read with the client's session, as the client's screens would see it.
        return api("GET", "/auth/order/" + id, client(), null).getJSONObject("data");
    }

    /** Cancels what a test left running, so the drivers are free for the next one. */
    @After
    public void cancelLiveOrders() throws Exception {
        String client = client();
        // Both the current and the waiting lists are emptied with the client's session.
        for (String list : new String[]{"current", "waiting"}) {
            JSONArray orders = api("GET", "/auth/order/" + list, client, null).getJSONArray("data");
            for (int i = 0; i < orders.length(); i++) {
                api("PUT", "/auth/order/" + orders.getJSONObject(i).getString("id") + "/cancel", client, new JSONObject());
            }
        }
    }

    /** Runs the main looper with the clock moving on (the screens poll every 5 s) until the supplier gives a value. */

    static String text(SideActivity activity, int id) {
        return ((TextView) waitForView(activity, id)).getText().toString();
    }

    static List<Fragment> fragments(FragmentManager manager, List<Fragment> all) {
        // Collects fragments depth-first into all, descending only into added fragments, and
        // returns the same list.
        for (Fragment f : manager.getFragments()) {
            all.add(f);
            if (f.isAdded()) {
                fragments(f.getChildFragmentManager(), all);
            }
        }
        return all;
    }

    /** Taps the row whose order (or address) has this value under key in a shown list. */
    static void tapRow(ListView list, String key, String value) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // optString gives an empty string for a missing key, so rows without it never match a
            // non-empty value.
            if (value.equals(((JSONObject) list.getAdapter().getItem(i)).optString(key))) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row has the value.
        throw new AssertionError("no row " + value);
    }

    /** Presses Back on the shown dialog of this type. */
    static void back(SideActivity activity, Class<? extends DialogFragment> type) {
        // Throws when no fragment of that type is shown.
        fragment(activity, type).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The client logs in and opens the order from menu Current orders; returns the list's count. */
    static SideActivity openFromCurrentOrders(String id, int[] total) throws Exception {
        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(10));
        selectMenu(activity, 10);
        ListView list = waitForView(activity, R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // The list's total is returned through total[0], as an int array is the out parameter.
        total[0] = Integer.parseInt(text(activity, R.id.txv_total));
        tapRow(list, "id", id);
        // The order screen counts as open only once the driver's name view is there as well.
        waitFor(() -> fragment(activity, OrderCurrentClientFragment.class) != null && find(activity, R.id.txv_driver_name) != null);
        return activity;
    }

    static SideActivity open(String id) throws Exception {
        return openFromCurrentOrders(id, new int[1]);
    }

    @Test
    public void clientFollowsTheOrderFromCurrentOrdersToItsEnd() throws Exception {
        String[] o = order();
        int[] total = new int[1];
        SideActivity activity = openFromCurrentOrders(o[0], total);
        // The count shown equals the number of current orders the API returns.
        assertEquals(api("GET", "/auth/order/current", client(), null).getJSONArray("data").length(), total[0]);

        // driver, vehicle, status and price
        JSONObject server = serverOrder(o[0]);
        JSONObject price = server.getJSONObject("price");
        assertEquals("Julien BERNARD", text(activity, R.id.txv_driver_name));
        assertEquals("FA-123-BC", text(activity, R.id.txv_plate_number));
        assertEquals("Toyota", text(activity, R.id.txv_vehicle_name));
        assertEquals(activity.getString(R.string.st_confirmed), text(activity, R.id.txv_status));
        assertEquals(DataUtil.formatPrice(price.getString("total"), "€"), text(activity, R.id.txv_price));
        assertEquals("Eiffel Tower", text(activity, R.id.txv_to_address));
        Dialog shown = ShadowDialog.getLatestDialog();
        // Fails if a message alert is showing over the order screen.
        assertFalse("no alert over the order", shown != null && shown.isShowing() && shown.findViewById(android.R.id.message) != null);

        // each step of the driver shows
        step(o, "topick");
        poll(() -> text(activity, R.id.txv_status).equals(activity.getString(R.string.driver_to_pick)));
        assertTrue(find(activity, R.id.view_trip) != null);
        step(o, "atpick");
        // Arriving at pick raises an alert, which is confirmed.
        answer(activity.getString(R.string.driver_at_pick_with_wait_price), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.driver_arrived_at_pick), text(activity, R.id.txv_status));
        String counter = text(activity, R.id.txv_charged_counter);
        // The waiting counter must change while polling, so it keeps counting after arrival.
        poll(() -> !text(activity, R.id.txv_charged_counter).equals(counter));
        step(o, "onboard");
        poll(() -> text(activity, R.id.txv_status).equals(activity.getString(R.string.on_board)));
        // The waiting view is gone once the passenger is on board.
        assertEquals(null, find(activity, R.id.view_wait));
        step(o, "start");
        poll(() -> text(activity, R.id.txv_status).equals(activity.getString(R.string.on_road_to_destination)));
        step(o, "end");
        poll(() -> text(activity, R.id.txv_status).equals(activity.getString(R.string.arrived_to_destination)));
        // pay returns the final order, whose total is the price shown at the end.
        JSONObject paid = step(o, "pay");
        poll(() -> text(activity, R.id.txv_status).equals(activity.getString(R.string.trip_is_terminated)));
        assertEquals(DataUtil.formatPrice(paid.getJSONObject("price").getString("total"), "€"), text(activity, R.id.txv_price_final));

        // no stars: Close leaves, and a rating of 0 is sent as the screen stops (J29)
        assertEquals(null, find(activity, R.id.view_rating));
        assertEquals(activity.getString(R.string.btn_close), text(activity, R.id.btn_right));
        click(activity, R.id.btn_right);
        waitFor(() -> fragment(activity, OrderCurrentClientFragment.class) == null);
        // Polls until bit 0x10000 of the order status is set.
        poll(() -> {
            try {
                return (serverOrder(o[0]).getInt("status") & 0x10000) != 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("0", serverOrder(o[0]).getString("rating"));
    }

    @Test
    public void orderDetailsAndExtrasShowPriceVatCompanyNoteAndPassenger() throws Exception {
        String[] o = order();
        SideActivity activity = open(o[0]);
        JSONObject price = serverOrder(o[0]).getJSONObject("price");

        click(activity, R.id.btn_toolbar_right);
        waitForView(activity, R.id.txv_order_number);
        // The number is "#VTC00" and the id, e.g. id 7 gives "#VTC007".
        assertEquals("#VTC00" + o[0], text(activity, R.id.txv_order_number));
        assertEquals(DataUtil.formatPrice(price.getString("total"), "€"), text(activity, R.id.txv_total));
        assertEquals(DataUtil.formatPrice(price.getString("subtotal"), "€"), text(activity, R.id.txv_amount));
        assertEquals(DataUtil.formatPrice(price.getString("tax_amount"), "€"), text(activity, R.id.txv_vat));
        assertEquals("Bernard VTC", text(activity, R.id.txv_company_name));
        // Back closes the details dialog; its view must be gone before the extras are opened.
        back(activity, OrderDialog.class);
        waitFor(() -> find(activity, R.id.txv_order_number) == null);

        click(activity, R.id.imv_extra);
        assertEquals("Two big bags", text(activity, R.id.txv_note));
        assertEquals("Anne", text(activity, R.id.txv_first_name));
        assertEquals("Roy", text(activity, R.id.txv_last_name));
        assertEquals("33600000001", text(activity, R.id.txv_mobile));
    }

    @Test
    public void clientChangesTheDestinationOfTheRunningOrder() throws Exception {
        String[] o = order("topick");
        SideActivity activity = open(o[0]);
        JSONObject before = serverOrder(o[0]);

        // declining the confirm changes nothing; confirming sends the new destination
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            click(activity, R.id.imv_edit);
            // Finds the address list fragment whose list has exactly 2 rows, the one holding the
            // airport row tapped next.
            AddressToSearchFragment.AddressListFragment airports = waitFor(() -> {
                for (Fragment f : fragments(activity.getSupportFragmentManager(), new ArrayList<>())) {
                    ListView list = f.getView() == null ? null : f.getView().findViewById(R.id.list_view);
                    if (f instanceof AddressToSearchFragment.AddressListFragment && list.getAdapter() != null
                            && list.getAdapter().getCount() == 2) {
                        return (AddressToSearchFragment.AddressListFragment) f;
                    }
                }
                return null;
            });
            tapRow(airports.getView().findViewById(R.id.list_view), "name", "Paris-Orly Airport");
            answer("Etes-vous sur de changer l'adresse de destination?", button);
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                // After the negative answer the server still has the old destination.
                assertEquals("Eiffel Tower", serverOrder(o[0]).getJSONObject("to_loc").getString("address"));
            }
        }
        // The confirmed change reaches the server asynchronously, so the updated order is polled
        // and returned.
        JSONObject after = poll(() -> {
            try {
                JSONObject s = serverOrder(o[0]);
                return s.getJSONObject("to_loc").getString("address").startsWith("94390 Orly") ? s : null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A new destination must change both distance and total.
        assertNotEquals(before.getString("distance"), after.getString("distance"));
        assertNotEquals(before.getJSONObject("price").getString("total"), after.getJSONObject("price").getString("total"));
        poll(() -> text(activity, R.id.txv_to_address).equals("94390 Orly, France"));
        assertEquals(DataUtil.formatPrice(after.getJSONObject("price").getString("total"), "€"), text(activity, R.id.txv_price));
        assertEquals(BaseOrderUtil.getDistance(after, activity), text(activity, R.id.txv_distance));
    }

    @Test
    public void tripMapShowsRouteAndDriverAndCancelsTheOrder() throws Exception {
        String[] o = order("topick");
        // Location permissions are granted before the order opens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        SideActivity activity = open(o[0]);
        click(activity, R.id.view_trip);
        MapView mapView = waitFor(() -> fragment(activity, MapTripClientFragment.class)).getView().findViewById(R.id.map_view);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The map arrives through a callback, so it is stored in an AtomicReference and waited
        // for.
        mapView.getMapAsync(map::set);
        GoogleMap m = waitFor(map::get);
        poll(() -> !m.getPolylines().isEmpty() && !m.getMarkers().isEmpty());
        // A marker lies within 1e-4 of latitude 48.8615, which is neither endpoint (48.8606 and
        // 48.8584).
        assertTrue(m.getMarkers().stream().anyMatch(k -> Math.abs(k.getPosition().latitude - 48.8615) < 1e-4));

        click(activity, R.id.btn_left);
        answer(activity.getString(R.string.confirm_cancel), AlertDialog.BUTTON_POSITIVE);
        poll(() -> fragment(activity, OrderCurrentClientFragment.class) == null && fragment(activity, MapTripClientFragment.class) == null);
        // Cancelling sets bit 0x1000 of the order status.
        assertTrue((serverOrder(o[0]).getInt("status") & 0x1000) != 0);
    }

    @Test
    public void finishedOrderOffersTheReturnTripWhichBooksTheWayBack() throws Exception {
        backend.store().setConfig("support_return_trip", "1");
        try {
            // Every step but pay is sent before the screen opens; pay comes after, so the screen
            // sees the trip end.
            String[] o = order("topick", "atpick", "onboard", "start", "end");
            SideActivity activity = open(o[0]);
            step(o, "pay");
            poll(() -> text(activity, R.id.txv_status).equals(activity.getString(R.string.trip_is_terminated)));
            click(activity, R.id.btn_right);
            // The return trip is confirmed from the alert that quotes a "10" discount.
            answer(activity.getString(R.string.confirm_return_trip_discount, "10"), AlertDialog.BUTTON_POSITIVE);

            View panel = waitFor(() -> fragment(activity, ReturnOrderFragment.class)).getView();
            // The return panel swaps the addresses: from the old destination back to the old
            // start.
            waitFor(() -> "Eiffel Tower".equals(((TextView) panel.findViewById(R.id.txv_address_from)).getText().toString()));
            assertEquals("Louvre Museum", ((TextView) panel.findViewById(R.id.txv_address_to)).getText().toString());
            assertEquals("Julien BERNARD", ((TextView) panel.findViewById(R.id.txv_name)).getText().toString());
            TextView price = panel.findViewById(R.id.txv_price);
            panel.findViewById(R.id.btn_validate).performClick();
            waitFor(() -> fragment(activity, OrderWaitDriverFragment.class) != null && fragment(activity, ReturnOrderFragment.class) == null);
            // Polls until the client has exactly one waiting order, the return trip.
            JSONObject back = poll(() -> {
                try {
                    JSONArray waiting = api("GET", "/auth/order/waiting", client(), null).getJSONArray("data");
                    return waiting.length() == 1 ? waiting.getJSONObject(0) : null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals("Eiffel Tower", back.getJSONObject("from_loc").getString("address"));
            assertEquals("Louvre Museum", back.getJSONObject("to_loc").getString("address"));
            // The return goes to the same driver, id "2", over the same distance.
            assertEquals("2", back.getString("driver_id"));
            assertEquals(serverOrder(o[0]).getString("distance"), back.getString("distance"));
            // the driver's 10 % return discount, in the price shown and in the order
            assertEquals(0.9 * serverOrder(o[0]).getJSONObject("price").getDouble("subtotal"),
                    back.getJSONObject("price").getDouble("subtotal"), 0.01);
            String total = DataUtil.formatPrice(back.getJSONObject("price").getString("total"), "€");
            waitFor(() -> total.equals(price.getText().toString()));
        } finally {
            backend.store().setConfig("support_return_trip", "0");
        }
    }

    @Test
    public void historyShowsRealizedAndNotRealizedOrdersAndTheirDetails() throws Exception {
        String[] done = order("topick", "atpick", "onboard", "start", "end", "pay");
        String[] cancelled = order();
        api("PUT", "/auth/order/" + cancelled[0] + "/cancel", client(), new JSONObject());
        JSONObject history = api("GET", "/auth/order/history", client(), null).getJSONObject("data");
        // Counts from the server build the expected tab titles.
        int completed = history.getJSONArray("completed").length();
        int uncompleted = history.getJSONArray("uncompleted").length();

        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(5));
        selectMenu(activity, 5);
        TabLayout tabs = waitForView(activity, R.id.tab_layout);
        String realized = activity.getString(R.string.realized, completed);
        String notRealized = activity.getString(R.string.not_realized, uncompleted);
        poll(() -> realized.equals(((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.txv_name)).getText().toString())
                && notRealized.equals(((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.txv_name)).getText().toString()));

        for (String[] o : new String[][]{done, cancelled}) {
            // Reference comparison picks tab 0 for the finished order and tab 1 for the cancelled
            // one.
            tabs.getTabAt(o == done ? 0 : 1).select();
            shadowOf(Looper.getMainLooper()).idle();
            // Searches every order list fragment for the one whose rows include this order's id.
            ListView list = waitFor(() -> {
                for (Fragment f : fragments(activity.getSupportFragmentManager(), new ArrayList<>())) {
                    ListView l = f instanceof OrderListFragment ? f.getView().findViewById(R.id.list_view) : null;
                    for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                        if (o[0].equals(((JSONObject) l.getAdapter().getItem(i)).optString("id"))) {
                            return l;
                        }
                    }
                }
                return null;
            });
            tapRow(list, "id", o[0]);
            assertEquals("#VTC00" + o[0], text(activity, R.id.txv_order_number));
            assertEquals(serverOrder(o[0]).getString("status_name"), text(activity, R.id.txv_order_status));
            back(activity, OrderHistoryDialog.class);
            waitFor(() -> find(activity, R.id.txv_order_number) == null);
        }
        // Closing the dialogs leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
