/*
 * Checks that, with Pusher enabled in the backend config, three screens react to backend events
 * sent through the PusherServer stub started once for the class. A guest client map moves a
 * driver's marker on location updates, a driver map shows a newly dispatched order's countdown,
 * and a client's order screen follows the driver's to-pick and at-pick steps. Each test waits
 * until the screen has subscribed to the relevant channel, as counted by PusherServer.subscribers,
 * before it causes the event through the backend API, so no event is sent before anyone listens.
 * Orders a test creates are cancelled in a finally block.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.fragment.MapClientFragment;
import com.bb.vtc.fragment.MapDriverFragment;
import com.bb.vtc.service.BundleService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pusher.PusherServer;

/** With Pusher on, the screens follow the backend's events instead of polling. */
public class RealtimeTest extends AppRunner {

    @BeforeClass
    public static void startPusher() throws Exception {
        // The server and the config flag are shared by every test in the class; setting the flag
        // once here means each test starts with Pusher already on.
        PusherServer.start();
        backend.store().setConfig("pusher_enabled", "1");
    }

    @AfterClass
    public static void stopPusher() {
        PusherServer.stop();
    }

    @Test
    public void clientMapFollowsADriversMove() throws Exception {
        // The driver's session is opened before the app starts; only its location calls below move
        // the marker.
        String driver = session("driver@example.com", "driver123");
        SideActivity activity = launch();
        waitFor(() -> screen(activity) instanceof MapClientFragment);
        // getMapAsync hands over the map through a callback, so the reference holds it until it
        // arrives and waitFor(map::get) picks it up once set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) waitForView(activity, R.id.map_view)).getMapAsync(map::set);
        // the pickup at the Bastille, 2.6 km from the driver (the other sedan is out of range);
        // with Pusher on, the drivers show once one of them moves
        waitFor(map::get).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8532, 2.3691), 16));
        // Waiting for a pickup in the stored order makes sure the map has taken in the new camera
        // position before any driver moves.
        waitFor(() -> new BundleService(activity).loadOrder().optJSONObject("from_loc") != null);
        // Exactly one subscriber, this test's map; the location updates below are sent only once
        // it listens.
        waitFor(() -> PusherServer.subscribers("location_channel") == 1);

        api("PUT", "/auth/location", driver, new JSONObject().put("lat", "48.857").put("lng", "2.341"));
        // The first update must put a driver's marker at the reported point.
        poll(() -> hasMarker(map.get(), 48.857, 2.341));
        api("PUT", "/auth/location", driver, new JSONObject().put("lat", "48.858").put("lng", "2.343"));
        // The second point is about 180 m from the first (0.001 degree of latitude, about 111 m,
        // and 0.002 of longitude, about 146 m at this latitude); the marker must move there and
        // none may remain at the old point, so the map moves the driver rather than adding
        // another.
        poll(() -> hasMarker(map.get(), 48.858, 2.343) && !hasMarker(map.get(), 48.857, 2.341));
    }

    @Test
    public void driverMapGetsADispatchedOrderAtOnce() throws Exception {
        String client = session("client@example.com", "client123");
        // Counted before launch because earlier tests in the class may still hold subscriptions on
        // this channel; the wait below looks for an increase rather than an exact number.
        int listening = PusherServer.subscribers("order_channel");
        SideActivity activity = launch();
        logIn(activity, "driver@example.com", "driver123");
        waitFor(() -> screen(activity) instanceof MapDriverFragment);
        waitFor(() -> PusherServer.subscribers("order_channel") > listening);

        // Booked with no driver named, so the backend chooses one; the order-channel event must
        // then bring the offer to this driver's map.
        String id = newOrder(client, 48.8606, 2.3376);
        try {
            // no time passes: the driver map's timer does not poll with Pusher on
            waitForView(activity, R.id.txv_count_down);
            // The backend's copy of the order must name driver "2" as its driver.
            assertEquals("2", api("GET", "/auth/order/" + id, client, null).getJSONObject("data").getString("driver_id"));
        } finally {
            // Cancelled whatever the outcome, so no open order is left for later tests.
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
        }
    }

    @Test
    public void currentOrderFollowsTheDriversSteps() throws Exception {
        String client = session("client@example.com", "client123");
        // at the Arc de Triomphe, where the employee driver waits
        String id = newOrder(client, 48.8738, 2.295);
        String driver = session("employee@example.com", "employee123");
        try {
            // Accepted before the app starts, so the order is already confirmed when the client
            // opens it.
            api("PUT", "/auth/order/" + id + "/accept", driver, new JSONObject());
            int listening = PusherServer.subscribers("order_channel");
            SideActivity activity = launch();
            logIn(activity, "client@example.com", "client123");
            // Waits until menu item 10 is offered before selecting it; the screen it opens holds
            // the list_view searched below.
            waitFor(() -> menuIds(activity).contains(10));
            selectMenu(activity, 10);
            ListView list = waitForView(activity, R.id.list_view);
            // Finds the order's row by id; the lambda returns null while the adapter is unset or
            // has no such row, so waitFor keeps trying, and the found Integer is unboxed into row.
            int row = waitFor(() -> {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (id.equals(((JSONObject) list.getAdapter().getItem(i)).optString("id"))) {
                        return i;
                    }
                }
                return null;
            });
            // The row index is passed as both position and item id.
            list.performItemClick(list.getChildAt(row), row, row);
            TextView status = waitForView(activity, R.id.txv_status);
            // st_confirmed is the status shown for the accepted order before any driver step.
            waitFor(() -> status.getText().toString().equals(activity.getString(R.string.st_confirmed)));
            // The step calls below are made only after this screen subscribes, so their events
            // reach it.
            waitFor(() -> PusherServer.subscribers("order_channel") > listening);

            // Each driver step must change the status text in turn: topick to driver_to_pick, then
            // atpick to driver_arrived_at_pick.
            api("PUT", "/auth/order/" + id + "/topick", driver, new JSONObject());
            waitFor(() -> status.getText().toString().equals(activity.getString(R.string.driver_to_pick)));
            api("PUT", "/auth/order/" + id + "/atpick", driver, new JSONObject());
            waitFor(() -> status.getText().toString().equals(activity.getString(R.string.driver_arrived_at_pick)));
        } finally {
            api("PUT", "/auth/order/" + id + "/cancel", client, new JSONObject());
        }
    }

    /** A marker within about 10 m of the point. */
    private static boolean hasMarker(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            LatLng at = marker.getPosition();
            // Latitude and longitude are compared separately, a box of 1e-4 degrees each way
            // rather than a true distance; at 48.86 degrees north that is about 11 m north-south
            // and 7 m east-west.
            if (Math.abs(at.latitude - lat) < 1e-4 && Math.abs(at.longitude - lng) < 1e-4) {
                return true;
            }
        }
        return false;
    }

    /** An immediate cash ride booked through the API; returns its id. */
    private static String newOrder(String client, double lat, double lng) throws Exception {
        // Coordinates go in as JSON numbers, unlike the strings of PushTest's assign call; no
        // driver is named and the destination is the same for every order.
        JSONObject body = new JSONObject().put("order_type", "0").put("vehicle_type_id", "1").put("payment_type_id", "1")
                .put("from_loc", new JSONObject().put("address", "Pickup").put("lat", lat).put("lng", lng))
                .put("to_loc", new JSONObject().put("address", "Eiffel Tower").put("lat", 48.8584).put("lng", 2.2945));
        return api("POST", "/auth/order", client, body).getJSONObject("data").getString("id");
    }
}
