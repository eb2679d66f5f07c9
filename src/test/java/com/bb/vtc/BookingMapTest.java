/*
 * Drives the client booking screen through the launched app: each test launches via AppRunner,
 * waits until the container holds MapClientFragment, then acts as a user would (map drags, taps,
 * typed search text, list rows). Results are checked on screen, in the order that BundleService
 * keeps, or, for the address book, in what a fresh API login returns. Nearly every lookup goes
 * through waitFor or waitForView, so geocoding, routing and backend answers, which land on later
 * looper passes, are in place before an assertion runs. searchMistakes changes a backend setting
 * and restores it in finally, so the class's other tests see the default.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.adapter.BaseOwnBackstackTabAdapter;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.fragment.MapClientFragment;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.util.DataUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The client's booking screen (MapClientFragment): pickup, search, address book, vehicle type, reset. */
public class BookingMapTest extends AppRunner {

    /**
     * Returns only once the container holds a MapClientFragment, not just any fragment, so later
     * lookups hit the booking screen and not whatever the splash handed on to first.
     */
    private static SideActivity openMap() throws Exception {
        SideActivity activity = launch();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapClientFragment);
        return activity;
    }

    /** The map stand-in the fragment holds (the one its MapView hands out). */
    private static GoogleMap map(SideActivity activity) {
        // getMapAsync delivers the map through a callback that may run on a later looper pass, so
        // the callback fills the reference and waitFor idles the main looper until it is set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) waitForView(activity, R.id.map_view)).getMapAsync(map::set);
        return waitFor(map::get);
    }

    /** Drags the map (a touch on it, then the camera stops) so that its centre is on this point. */
    private static void dragMapTo(SideActivity activity, double lat, double lng) {
        View touch = waitForView(activity, R.id.touch_wrapper);
        // Both events share this down time; the up comes 600 ms later and 100 pixels higher, so
        // the wrapper sees a press, a move and a release rather than a tap.
        long time = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, 100, 200, 0));
        // The camera move comes after the touch and sets the centre that the screen reads as the
        // new pickup; zoom is fixed at 16.
        map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
    }

    /**
     * Waits until the view is shown, so inside a waitFor condition it is a nested wait that fails
     * the test after the timeout rather than returning null.
     */
    private static String text(SideActivity activity, int id) {
        return ((TextView) waitForView(activity, id)).getText().toString();
    }

    private static String pointerTime(SideActivity activity) {
        // txv_time is looked up inside the map pointer only, because the vehicle type rows (see
        // rowTime) carry views with the same id.
        return ((TextView) ((View) waitForView(activity, R.id.view_map_pointer)).findViewById(R.id.txv_time)).getText().toString();
    }

    /** Taps row position of a list once the list shows it. */
    private static void clickRow(ListView list, int position) {
        // Positions are zero-based, so position 1 needs at least two laid-out children before
        // getChildAt can return the row.
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // A condition that is true at once makes waitFor idle the main looper a single time, which
        // runs whatever the click posted.
        waitFor(() -> true);
    }

    /** The search results list of the address search screen. */
    private static ListView searchResults(SideActivity activity) {
        // Scoped to the search view because other screens also use R.id.list_view.
        return ((View) waitForView(activity, R.id.view_search)).findViewById(R.id.list_view);
    }

    @Test
    public void guestSetsPickupByMovingTheMap() throws Exception {
        SideActivity activity = openMap();

        dragMapTo(activity, 48.853, 2.3499);
        waitFor(() -> text(activity, R.id.txv_address_from).equals("6 Parvis Notre-Dame - Place Jean-Paul II, 75004 Paris, France"));
        // the closest sedan is 1.8 km away by road: 3 min at 30 km/h
        waitFor(() -> pointerTime(activity).equals("3"));
        // The order stores latitudes as strings, so the dragged-to 48.853 is compared as text.
        JSONObject from = new BundleService(activity).loadOrder().getJSONObject("from_loc");
        assertEquals("48.853", from.getString("lat"));

        // no free driver within the pickup radius
        dragMapTo(activity, 48.7262, 2.3652);
        waitFor(() -> text(activity, R.id.txv_address_from).equals("94390 Orly, France"));
        waitFor(() -> pointerTime(activity).equals("---"));
    }

    /** The list of the address search tab at this position, once shown. */
    private static ListView tabList(SideActivity activity, int position) {
        // setCurrentItem alone may not create the page; one looper pass runs first, and the wait
        // below retries until the page fragment is registered and has its list.
        ViewPager pager = waitForView(activity, R.id.vp_address);
        pager.setCurrentItem(position);
        waitFor(() -> true);
        BaseOwnBackstackTabAdapter tabs = (BaseOwnBackstackTabAdapter) pager.getAdapter();
        return waitFor(() -> tabs.getRegisteredFragment(position) == null ? null
                : (ListView) tabs.getRegisteredFragment(position).getView().findViewById(R.id.list_view));
    }

    private static String rowAddress(ListView list, int position) {
        // optString yields an empty string for a row without an address, which the address book
        // test uses to spot rows still to fill in.
        return ((JSONObject) list.getAdapter().getItem(position)).optString("address");
    }

    /** Picks the first search result for this text typed in the field. */
    private static void search(SideActivity activity, int field, String text) {
        // Waits until the first result's name contains the typed text, so results left from an
        // earlier query are not picked.
        type(activity, field, text);
        ListView results = searchResults(activity);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
                && ((JSONObject) results.getAdapter().getItem(0)).optString("name").contains(text));
        clickRow(results, 0);
    }

    private static JSONObject order(SideActivity activity) {
        // Read afresh on each call, so conditions polled by waitFor see the order as it is after
        // each looper pass.
        return new BundleService(activity).loadOrder();
    }

    @Test
    public void pickupStartsAtTheDeviceLocationWhichTheSearchAlsoOffers() throws Exception {
        // Permissions and the simulated fix are set before openMap, so the screen's first location
        // is already this point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.853);
        here.setLongitude(2.3499);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        String hereAddress = "6 Parvis Notre-Dame - Place Jean-Paul II, 75004 Paris, France";

        SideActivity activity = openMap();
        waitFor(() -> text(activity, R.id.txv_address_from).equals(hereAddress));
        dragMapTo(activity, 48.7262, 2.3652);
        waitFor(() -> text(activity, R.id.txv_address_from).equals("94390 Orly, France"));
        // After the drag moved the pickup away, this button brings it back to the device location.
        click(activity, R.id.btn_current_location);
        waitFor(() -> text(activity, R.id.txv_address_from).equals(hereAddress));

        dragMapTo(activity, 48.7262, 2.3652);
        waitFor(() -> text(activity, R.id.txv_address_from).equals("94390 Orly, France"));
        // The search screen offers the device location too, as a row that fills the pickup field.
        click(activity, R.id.view_from);
        click(activity, R.id.lay_current_location);
        waitFor(() -> text(activity, R.id.edt_from).equals(hereAddress));
    }

    @Test
    public void guestEntersPickupAndDestinationBySearchThenResets() throws Exception {
        SideActivity activity = openMap();
        click(activity, R.id.view_from);
        // airport, station and other places from the config; no address book for a guest
        assertEquals(3, ((ViewPager) waitForView(activity, R.id.vp_address)).getAdapter().getCount());
        // Row 1 of the first tab, so the tab's list must have at least two rows.
        assertEquals("94390 Orly, France", rowAddress(tabList(activity, 0), 1));

        search(activity, R.id.edt_from, "Notre");
        waitFor(() -> text(activity, R.id.edt_from).equals("Notre-Dame de Paris, 6 Parvis Notre-Dame - Place Jean-Paul II, 75004 Paris, France"));
        search(activity, R.id.edt_to, "Louvre");

        // With both ends chosen the search screen closes, so the pickup field is no longer shown
        // and find returns null.
        waitFor(() -> find(activity, R.id.edt_from) == null);
        assertEquals("Louvre Museum, Rue de Rivoli, 75001 Paris, France", text(activity, R.id.txv_address_to));
        GoogleMap map = map(activity);
        // The route arrives as one polyline before the price lands in the stored order.
        waitFor(() -> map.getPolylines().size() == 1);
        waitFor(() -> order(activity).has("price"));
        assertEquals("48.8606", order(activity).getJSONObject("to_loc").getString("lat"));

        // reset: route, markers and panel cleared, the pointer back
        click(activity, R.id.btn_reset);
        // click already idled the looper, so the reset's effects are checked at once, with no
        // wait.
        assertEquals(0, map.getPolylines().size());
        assertEquals(0, map.getMarkers().size());
        assertEquals(View.VISIBLE, ((View) find(activity, R.id.view_map_pointer)).getVisibility());
        assertEquals(null, find(activity, R.id.view_to));
        assertEquals(null, find(activity, R.id.btn_reset));
        assertEquals(activity.getString(R.string.btn_validate_departure), text(activity, R.id.btn_validate));
    }

    @Test
    public void searchMistakes() throws Exception {
        // The expected alert below is built with DataUtil.getDistanceString(3000, ...) to match
        // this limit of 3.
        backend.store().setSetting("distance_max", "3");
        try {
            SideActivity activity = openMap();
            click(activity, R.id.view_from);

            // fewer characters than start_searching_address_chars_number: no search
            type(activity, R.id.edt_from, "No");
            // Only one looper pass runs before the check, so a search queued by the two characters
            // but not yet shown would not be caught.
            waitFor(() -> true);
            assertEquals(null, find(activity, R.id.view_search));

            type(activity, R.id.edt_from, "Nowhereville");
            waitFor(() -> activity.getString(R.string.no_address).equals(ShadowToast.getTextOfLatestToast()));
            type(activity, R.id.edt_from, "");

            // Eiffel Tower to Gare de Lyon: 6 km apart, more than distance_max
            clickRow(tabList(activity, 2), 0);
            waitFor(() -> text(activity, R.id.edt_from).equals("Champ de Mars, 5 Avenue Anatole France, 75007 Paris, France"));
            clickRow(tabList(activity, 1), 0);
            String limit = DataUtil.getDistanceString(3000, activity);
            // Passing null accepts any alert message that is shown, not a progress dialog.
            assertEquals(activity.getString(R.string.destination_too_far, limit), waitForAlert(null));
            // The pickup field still shows, so the search screen stayed open after the rejected
            // destination.
            assertTrue(find(activity, R.id.edt_from) != null);
        } finally {
            backend.store().setSetting("distance_max", "200");
        }
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void guestChoosesVehicleTypeAndThePriceFollows() throws Exception {
        SideActivity activity = openMap();
        dragMapTo(activity, 48.853, 2.3499);
        waitFor(() -> pointerTime(activity).equals("3"));

        click(activity, R.id.lay_vehicle_type);
        ListView types = waitForView(activity, android.R.id.list);
        assertEquals(3, types.getAdapter().getCount());
        // sedan 3 min, van 4 min
        waitFor(() -> types.getChildCount() > 1 && rowTime(types, 0).equals("3") && rowTime(types, 1).equals("4"));

        // Row 1 is the van, whose time then shows on the map pointer.
        clickRow(types, 1);
        assertEquals("Van", text(activity, R.id.txv_name));
        waitFor(() -> pointerTime(activity).equals("4"));

        // Validating the pickup moves on to the destination, whose search completes the order and
        // brings a price.
        click(activity, R.id.btn_validate);
        search(activity, R.id.edt_to, "Louvre");
        waitFor(() -> order(activity).has("price"));
        assertEquals("2", order(activity).getString("vehicle_type_id"));
        double van = order(activity).getJSONObject("price").getDouble("total");

        click(activity, R.id.lay_vehicle_type);
        clickRow(waitForView(activity, android.R.id.list), 0);
        // Switching back to row 0 must change both the stored type id and the price, which must
        // fall below the van's total.
        waitFor(() -> "1".equals(order(activity).optString("vehicle_type_id")) && order(activity).has("price")
                && order(activity).optJSONObject("price").optDouble("total") < van);
    }

    private static String rowTime(ListView list, int position) {
        // Reads the row from laid-out children, so the position must already be drawn (see
        // clickRow's wait).
        return ((TextView) list.getChildAt(position).findViewById(R.id.txv_time)).getText().toString();
    }

    /** The client's address book as the backend keeps it. */
    private static JSONArray serverBook() throws Exception {
        // Logs in afresh through the API on every call, so the list is what the backend stored,
        // not a copy the app holds.
        JSONObject body = new JSONObject().put("email", "client@example.com").put("password", "client123").put("app", "2");
        return api("POST", "/login", null, body).getJSONObject("data").getJSONArray("address_book");
    }

    /** Edits the address book row at this position: picks the first place found for the text. */
    private static void editBookRow(SideActivity activity, int position, String text) {
        // The tab list is fetched again inside the wait because the tab's page may be rebuilt
        // after an edit.
        View edit = waitFor(() -> tabList(activity, 3).getChildAt(position)).findViewById(R.id.btn_edit);
        edit.performClick();
        type(activity, R.id.edt_address, text);
        // find searches the newest fragment or dialog first, so the picker's list_view is chosen
        // over the tab list behind it.
        ListView results = waitForView(activity, R.id.list_view);
        waitFor(() -> results.getAdapter().getCount() > 0);
        clickRow(results, 0);
    }

    @Test
    public void clientAddsEditsAndDeletesBookAddresses() throws Exception {
        SideActivity activity = openMap();
        logIn(activity, "client@example.com", "client123");
        // The login is asynchronous; the map steps below need the logged-in state saved first.
        waitFor(() -> new BundleService(activity).isLoggedInUser());
        dragMapTo(activity, 48.8532, 2.3691);
        waitFor(() -> text(activity, R.id.txv_address_from).equals("Place de la Bastille, 75011 Paris, France"));
        // the closest sedan: 3.4 km by road, 6 min
        waitFor(() -> pointerTime(activity).equals("6"));

        click(activity, R.id.view_from);
        // airport, station, other places and the address book
        assertEquals(4, ((ViewPager) waitForView(activity, R.id.vp_address)).getAdapter().getCount());
        ListView book = tabList(activity, 3);
        // the saved Home, then the Work and Other place to fill in
        assertEquals(3, book.getAdapter().getCount());
        // Row 1 is an unfilled place, so its address is empty.
        assertEquals("", rowAddress(book, 1));

        // a row without address opens the address picker: add Work
        clickRow(book, 1);
        type(activity, R.id.edt_address, "Archives");
        ListView results = waitForView(activity, R.id.list_view);
        waitFor(() -> results.getAdapter().getCount() > 0);
        clickRow(results, 0);
        waitFor(() -> rowAddress(tabList(activity, 3), 1).equals("22 Rue des Archives, 75004 Paris, France"));
        JSONArray server = serverBook();
        // The backend keeps only filled entries: the saved Home and the new Work, but not the
        // empty Other.
        assertEquals(2, server.length());
        assertEquals("62", server.getJSONObject(1).getString("sub_type"));
        assertEquals("22 Rue des Archives, 75004 Paris, France", server.getJSONObject(1).getString("address"));

        // edit Home
        editBookRow(activity, 0, "Bastille");
        waitFor(() -> rowAddress(tabList(activity, 3), 0).startsWith("Place de la Bastille"));
        assertTrue(serverBook().getJSONObject(0).getString("address").startsWith("Place de la Bastille"));

        // delete Work
        View edit = waitFor(() -> tabList(activity, 3).getChildAt(1)).findViewById(R.id.btn_edit);
        edit.performClick();
        click(activity, R.id.btn_toolbar_right);
        assertEquals(activity.getString(R.string.confirm_delete_address), waitForAlert(null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted Work row stays in the tab with an empty address, while the backend drops the
        // entry.
        waitFor(() -> rowAddress(tabList(activity, 3), 1).isEmpty());
        assertEquals(1, serverBook().length());
    }
}
