/*
 * Drives the driver and company screens of SideActivity end to end against a local backend stub. A
 * class-level setup restarts that backend with two extra users. Each test makes orders through the
 * REST helpers, logs in through the UI, and opens screens through the drawer. It then finds
 * resumed fragments anywhere in the fragment tree and compares their text views with seeded or
 * server-computed values. The tests share one backend, so tests that leave an order open carry it
 * to its last step or cancel it at the end.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.activity.SplashActivity;
import com.bb.vtc.dialog.EmbeddedDialog;
import com.bb.vtc.fragment.CurrentOrderListFragment;
import com.bb.vtc.fragment.DashboardBeneficiaryFragment;
import com.bb.vtc.fragment.DashboardCompanyDriverFragment;
import com.bb.vtc.fragment.DashboardCompanyFragment;
import com.bb.vtc.fragment.DashboardDriverFragment;
import com.bb.vtc.fragment.DriverListFragment;
import com.bb.vtc.fragment.MapDriverFragment;
import com.bb.vtc.fragment.OrderCurrentClientFragment;
import com.bb.vtc.fragment.OrderCurrentDriverFragment;
import com.bb.vtc.fragment.OrderHistoryFragment;
import com.bb.vtc.fragment.ProfileClientBeneficiaryFragment;
import com.bb.vtc.fragment.ProfileCompanyDocFragment;
import com.bb.vtc.fragment.ProfileCompanyFragment;
import com.bb.vtc.fragment.ProfileCompanyInfoFragment;
import com.bb.vtc.fragment.ProfileCompanyManagerFragment;
import com.bb.vtc.fragment.ProfileDriverFragment;
import com.bb.vtc.fragment.ReservedOrderFragment;
import com.bb.vtc.fragment.ReservedOrderListFragment;
import com.bb.vtc.fragment.VehicleFragment;
import com.bb.vtc.fragment.VehicleListFragment;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.LocationService;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** The driver's and the company's screens: bookings, vehicles, dashboards, profiles, polling, location. */
public class DriverCompanyScreensTest extends AppRunner {
    /**
     * Login emails reused by the order helpers and tests; acceptedOrder maps each to the driver_id
     * the backend stores for it.
     */
    static final String CLIENT = "client@example.com", DRIVER = "driver@example.com", COMPANY = "companydriver@example.com",
            STAFF = "staff@example.com";

    /** The seed plus a driver with a car employed by the driving company (4) and a driver without a vehicle. */
    @BeforeClass
    public static void seedMoreDrivers() throws Exception {
        // Starts from the default seed so the extra users are added next to every seeded account
        // rather than replacing them.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)), StandardCharsets.UTF_8));
        // Both users are appended to the users array. The first has company_id 4 and one default
        // vehicle; the second has a profile but no vehicles key.
        seed.getJSONArray("users")
                .put(new JSONObject("{id:20,user_type:'7',email:'staff@example.com',password:'staff123',company_id:4,"
                        + "profile:{first_name:'Lucas',last_name:'Moreau',mobile:'33611112222'},"
                        + "vehicles:[{id:14,vehicle_type_id:'1',brand_name:'Renault',model_name:'Talisman',plate_number:'QR-321-ST',is_default:'1'}]}"))
                .put(new JSONObject("{id:21,user_type:'2',email:'nocar@example.com',password:'nocar123',"
                        + "profile:{first_name:'Nina',last_name:'Roux',mobile:'33633334444'}}"));
        // A temporary file holds the extended seed, because the backend is started from a seed
        // path; deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running backend is stopped first so the new instance can take port 8480 with the
        // extended seed.
        backend.stop();
        backend = BackendServer.start(8480, file.getPath());
    }

    /** An order of the client assigned to the driver (with its own session) and accepted; its id. */
    static String acceptedOrder(String driverEmail, String password, String vehicleTypeId, boolean reservation) throws Exception {
        // Fixed pickup and drop-off points. Later tests look for their address strings on the
        // reservation screens.
        JSONObject body = new JSONObject("{from_loc:{lat:'48.8606',lng:'2.3376',address:'Louvre, Paris'},"
                + "to_loc:{lat:'48.8584',lng:'2.2945',address:'Tour Eiffel, Paris'}}")
                .put("vehicle_type_id", vehicleTypeId).put("order_type", reservation ? "1" : "0")
                .put("pick_time", "2030-06-01 09:30:00").put("driver_id", driverEmail.equals(DRIVER) ? "2" : driverEmail.equals(COMPANY) ? "4" : "20");
        // The client assigns the order, then the chosen driver accepts it under its own session.
        // The returned id is the one from the assign response.
        String id = api("PUT", "/auth/order/assign", session(CLIENT, "client123"), body).getJSONObject("data").getString("id");
        api("PUT", "/auth/order/" + id + "/accept", session(driverEmail, password), new JSONObject());
        return id;
    }

    /**
     * Depth-first search for a resumed instance of type that has a view. A manager's own fragments
     * are checked in list order, each before its children, and null means no match in this
     * subtree.
     */
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return type.cast(fragment);
            }
            // Only added fragments are searched for children, so a fragment that is not attached
            // is never asked for its child manager.
            T child = fragment.isAdded() ? shown(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static <T extends Fragment> T waitShown(SideActivity activity, Class<T> type) {
        // The lookup is handed to waitFor, and shown returns null while the fragment is not yet
        // resumed or has no view.
        return waitFor(() -> shown(activity.getSupportFragmentManager(), type));
    }

    static String text(Fragment fragment, int id) {
        // Assumes the fragment has a view and that the id is a TextView inside it; a missing id
        // fails with a NullPointerException.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Idles the main looper so the click handler's posted work, such as fragment transactions,
        // runs before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row once the list of the fragment holds that many rows. */
    static void tapRow(Fragment fragment, int rows, int position) {
        // The list must use the id list_view inside the fragment's layout.
        ListView list = fragment.getView().findViewById(R.id.list_view);
        // Waits for the exact row count, not a minimum, so an adapter still holding older or
        // partial data is not tapped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // The position is passed as both position and id; no row view is given.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back arrow of the newest embedded dialog. */
    static void back(SideActivity activity) {
        // The support manager's list is walked from the end, so the last EmbeddedDialog in it gets
        // the back press. Embedded dialogs in child managers are not searched, and with none
        // present the method only idles the looper.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof EmbeddedDialog) {
                ((EmbeddedDialog) fragments.get(i)).onBackPressed();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SideActivity driverIn(String email, String password, int menuId) throws Exception {
        // Launches, logs in, waits until the drawer lists menuId, then selects it. The caller's
        // menu id must be one that the account's drawer offers.
        SideActivity activity = launch();
        logIn(activity, email, password);
        waitFor(() -> menuIds(activity).contains(menuId));
        selectMenu(activity, menuId);
        return activity;
    }

    @Test
    public void upcomingBookingsListTheAcceptedReservationAndOpenIt() throws Exception {
        // The accepted reservation must exist before login so that the list loads exactly one row.
        String id = acceptedOrder(DRIVER, "driver123", "1", true);
        SideActivity activity = driverIn(DRIVER, "driver123", 9);
        tapRow(waitShown(activity, ReservedOrderListFragment.class), 1, 0);
        assertEquals("Louvre, Paris", text(waitShown(activity, ReservedOrderFragment.class), R.id.txv_from_address));

        // Two back presses close the reservation card and then the list, which the following wait
        // checks.
        back(activity);
        back(activity);
        waitFor(() -> shown(activity.getSupportFragmentManager(), ReservedOrderListFragment.class) == null);
        // A tapped top message of that reservation opens the bookings on it.
        activity.selectReservedOrders(id);
        // The destination address is checked here, unlike the pickup before, so this card is the
        // one opened by selectReservedOrders rather than the earlier one.
        assertEquals("Tour Eiffel, Paris", text(waitShown(activity, ReservedOrderFragment.class), R.id.txv_to_address));
    }

    @Test
    public void vehiclesListOpensTheCardAndAnEmptyListSaysSo() throws Exception {
        SideActivity activity = driverIn(DRIVER, "driver123", 6);
        VehicleListFragment list = waitShown(activity, VehicleListFragment.class);
        // The total counter is awaited before tapping, so the list has loaded its single vehicle.
        waitFor(() -> "1".equals(text(list, R.id.txv_total)));
        tapRow(list, 1, 0);
        VehicleFragment card = waitShown(activity, VehicleFragment.class);
        assertEquals("FA-123-BC", text(card, R.id.txv_vehicle_plate_number));
        assertEquals("4", text(card, R.id.txv_seats));
        RecyclerView facilities = card.getView().findViewById(R.id.rcv_services);
        // The vehicle card's services list must hold three entries for the seeded vehicle.
        assertEquals(3, facilities.getAdapter().getItemCount());

        back(activity);
        back(activity);
        // Menu 20 leaves the driver session. The test then waits for menu 19 before logging in the
        // user seeded with no vehicles, whose vehicle list only shows a toast.
        selectMenu(activity, 20);
        waitFor(() -> menuIds(activity).contains(19));
        logIn(activity, "nocar@example.com", "nocar123");
        waitFor(() -> menuIds(activity).contains(6));
        selectMenu(activity, 6);
        waitFor(() -> activity.getString(R.string.vehicle_list_empty).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void driverDashboardShowsTheStatisticsAndOpensItsLinks() throws Exception {
        String driver = session(DRIVER, "driver123");
        String id = acceptedOrder(DRIVER, "driver123", "1", false);
        // Runs the order through every status step up to payment, so the statistics include one
        // completed ride before they are read.
        for (String step : new String[]{"topick", "atpick", "start", "end", "pay"}) {
            api("PUT", "/auth/order/" + id + "/" + step, driver, new JSONObject());
        }
        // The expected figures come from the server's own statistics after that ride, so the
        // assertions do not depend on earlier tests' orders.
        JSONObject stat = api("GET", "/auth/statistic", driver, null).getJSONObject("data");
        SideActivity activity = driverIn(DRIVER, "driver123", 27);
        DashboardDriverFragment dashboard = waitShown(activity, DashboardDriverFragment.class);
        waitFor(() -> stat.optString("completed_count").equals(text(dashboard, R.id.txv_realized_races)));
        assertEquals(stat.getString("upcoming_count"), text(dashboard, R.id.txv_upcoming_races));
        // Amounts are shown with a decimal comma.
        assertTrue(text(dashboard, R.id.txv_daily_amount).startsWith(stat.getString("daily_amount").replace('.', ',')));
        // traveled_distance is divided by 1000 and shown with two decimals, e.g. 12340 becomes
        // "12.34".
        double km = stat.getDouble("traveled_distance") / 1000;
        assertTrue(text(dashboard, R.id.txv_distance_traveled).startsWith(String.format("%.2f", km)));
        // Acceptance rate is accepts over accepts plus denials as a percentage, e.g. 3 accepted
        // and 1 denied gives "75.00 %".
        double accepted = stat.getDouble("accept_count");
        assertEquals(String.format("%.2f %%", 100 * accepted / (accepted + stat.getDouble("deny_count"))),
                text(dashboard, R.id.txv_acceptance_rate));
        assertEquals(4.5f, ((com.iarcuschin.simpleratingbar.SimpleRatingBar) dashboard.getView()
                .findViewById(R.id.rb_driver_rating)).getRating(), 0.01f);

        // Each dashboard tile opens its screen; a back press returns to the dashboard, which is
        // looked up again before the next tap.
        tap(dashboard, R.id.lay_profile);
        assertEquals("Julien BERNARD", text(waitShown(activity, ProfileDriverFragment.class), R.id.txv_name));
        back(activity);
        tap(waitShown(activity, DashboardDriverFragment.class), R.id.lay_upcoming_orders);
        waitShown(activity, ReservedOrderListFragment.class);
        back(activity);
        tap(waitShown(activity, DashboardDriverFragment.class), R.id.lay_realized_orders);
        waitShown(activity, OrderHistoryFragment.class);
        back(activity);
        tap(waitShown(activity, DashboardDriverFragment.class), R.id.lay_vehicle);
        tapRow(waitShown(activity, VehicleListFragment.class), 1, 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void employeeCompanyAndBeneficiaryGetTheirDrawerStartDashboardAndProfile() throws Exception {
        SideActivity activity = launch();
        // Company and beneficiary accounts share this drawer, which is shorter than the
        // employee's.
        List<Integer> dashboardOnly = Arrays.asList(27, 14, 16, 17, 20);
        // Each row holds the email and password prefix, the expected drawer ids, the fragment
        // shown right after login, the dashboard opened from menu 27, and the profile its profile
        // tile opens.
        Object[][] accounts = {
                {"employee", Arrays.asList(24, 27, 22, 9, 6, 5, 14, 16, 17, 20), MapDriverFragment.class, DashboardDriverFragment.class, ProfileDriverFragment.class},
                {"company", dashboardOnly, DashboardCompanyFragment.class, DashboardCompanyFragment.class, ProfileCompanyFragment.class},
                {"beneficiary", dashboardOnly, DashboardBeneficiaryFragment.class, DashboardBeneficiaryFragment.class, ProfileClientBeneficiaryFragment.class}};
        for (Object[] account : accounts) {
            logIn(activity, account[0] + "@example.com", account[0] + "123");
            // Drawer ids are compared as an ordered list, so a reordering of the menu fails the
            // test.
            waitFor(() -> menuIds(activity).equals(account[1]));
            waitShown(activity, (Class<Fragment>) account[2]);
            selectMenu(activity, 27);
            tap(waitShown(activity, (Class<Fragment>) account[3]), R.id.lay_profile);
            waitShown(activity, (Class<Fragment>) account[4]);
            back(activity);
            back(activity);
            selectMenu(activity, 20);
            // Each account ends on this drawer, which the next account's login starts from.
            waitFor(() -> menuIds(activity).equals(Arrays.asList(19, 21, 16, 17)));
        }
    }

    static DashboardCompanyFragment companyTab(SideActivity activity) {
        // Tab index 1 of the tab container holds the company dashboard; before the tab is selected
        // the driver's own dashboard is the one shown.
        DashboardCompanyDriverFragment tabs = waitShown(activity, DashboardCompanyDriverFragment.class);
        ((TabLayout) tabs.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return waitShown(activity, DashboardCompanyFragment.class);
    }

    @Test
    public void companyDashboardShowsItsDriversBookingsHistoryAndVehicles() throws Exception {
        // One order is cancelled by the client and one reservation stays accepted. The company
        // should then count one unrealized and one upcoming ride.
        String cancelled = acceptedOrder(COMPANY, "companydriver123", "2", false);
        api("PUT", "/auth/order/" + cancelled + "/cancel", session(CLIENT, "client123"), new JSONObject());
        acceptedOrder(COMPANY, "companydriver123", "2", true);
        SideActivity activity = driverIn(COMPANY, "companydriver123", 27);
        DashboardCompanyFragment company = companyTab(activity);
        waitFor(() -> "2".equals(text(company, R.id.txv_number_of_driver)));
        assertEquals("Haddad Limousines", text(company, R.id.txv_company_name));
        assertEquals("1", text(company, R.id.txv_number_of_vehicle));
        assertEquals("1", text(company, R.id.txv_upcoming_races));
        assertEquals("1", text(company, R.id.txv_unrealized_races));

        tap(company, R.id.lay_not_realized_orders);
        TabLayout history = waitShown(activity, OrderHistoryFragment.class).getView().findViewById(R.id.tab_layout);
        // Tapping the unrealized tile must open the history on tab 1, whose custom title carries
        // the count formatted into the not_realized string.
        String notRealized = String.format(activity.getString(R.string.not_realized), 1);
        waitFor(() -> notRealized.equals(((TextView) history.getTabAt(1).getCustomView().findViewById(R.id.txv_name)).getText().toString()));
        assertEquals(1, history.getSelectedTabPosition());
        back(activity);

        tap(company, R.id.lay_driver);
        DriverListFragment drivers = waitShown(activity, DriverListFragment.class);
        ListView rows = drivers.getView().findViewById(R.id.list_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The driver list has two rows whose order is not fixed, so the staff row is found by its
        // id "20" before tapping.
        int staff = "20".equals(((JSONObject) rows.getAdapter().getItem(0)).optString("id")) ? 0 : 1;
        tapRow(drivers, 2, staff);
        assertEquals("Lucas MOREAU", text(waitShown(activity, ProfileDriverFragment.class), R.id.txv_name));
        back(activity);
        back(activity);

        tap(waitShown(activity, DashboardCompanyFragment.class), R.id.lay_upcoming_orders);
        tapRow(waitShown(activity, ReservedOrderListFragment.class), 1, 0);
        waitShown(activity, ReservedOrderFragment.class);
        back(activity);
        back(activity);
        tap(waitShown(activity, DashboardCompanyFragment.class), R.id.lay_vehicle);
        tapRow(waitShown(activity, VehicleListFragment.class), 1, 0);
    }

    @Test
    public void companyTabShowsTheVehicleModelAndPlate() throws Exception {
        DashboardCompanyFragment company = companyTab(driverIn(COMPANY, "companydriver123", 27));
        assertEquals("Classe V", text(company, R.id.txv_model_name));
        assertEquals("GH-456-JK", text(company, R.id.txv_plate_number));
    }

    @Test
    public void beneficiaryProfileShowsItsCountryAndNoRawDataAlert() throws Exception {
        SideActivity activity = launch();
        logIn(activity, "beneficiary@example.com", "beneficiary123");
        tap(waitShown(activity, DashboardBeneficiaryFragment.class), R.id.lay_profile);
        assertEquals("FR", text(waitShown(activity, ProfileClientBeneficiaryFragment.class), R.id.txv_country));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Fails on any shown dialog that is not a progress dialog and has a message view.
            assertFalse(dialog.isShowing() && !(dialog instanceof ProgressDialog) && dialog.findViewById(android.R.id.message) != null);
        }
    }

    @Test
    public void companyThatDrivesSeesItsOwnFiguresOnTheDriverTabAndTheCompanysOnTheCompanyTab() throws Exception {
        // The staff member, employed by the company with id 4, completes one ride, which counts
        // for the company but not on the company user's own dashboard.
        String id = acceptedOrder(STAFF, "staff123", "1", false);
        String staff = session(STAFF, "staff123");
        for (String step : new String[]{"topick", "atpick", "start", "end", "pay"}) {
            api("PUT", "/auth/order/" + id + "/" + step, staff, new JSONObject());
        }
        SideActivity activity = driverIn(COMPANY, "companydriver123", 27);
        DashboardDriverFragment own = waitShown(activity, DashboardDriverFragment.class);
        // Returns the own realized count once it is filled in. The lambda yields null while the
        // view is empty, so waitFor keeps polling.
        String realized = waitFor(() -> text(own, R.id.txv_realized_races).isEmpty() ? null : text(own, R.id.txv_realized_races));
        // the company's realized rides: its own and its employee's one
        DashboardCompanyFragment company = companyTab(activity);
        // The company tab must show one more than the own tab, e.g. own "3" means company "4".
        waitFor(() -> String.valueOf(Integer.parseInt(realized) + 1).equals(text(company, R.id.txv_realized_races)));
    }

    @Test
    public void companyInProgressListShowsItsOwnOrderInProgress() throws Exception {
        // The company user drives this order itself, so the company's in-progress count is
        // expected to be one.
        String id = acceptedOrder(COMPANY, "companydriver123", "2", false);
        SideActivity activity = launch();
        logIn(activity, COMPANY, "companydriver123");
        // After login this account lands on the current-order screen because of the accepted
        // order, and menu 27 is opened from there.
        waitShown(activity, OrderCurrentDriverFragment.class);
        selectMenu(activity, 27);
        DashboardCompanyFragment company = companyTab(activity);
        waitFor(() -> "1".equals(text(company, R.id.txv_race_in_progress)));
        tap(company, R.id.lay_race_in_progress);
        // the server sends the company that drives its own order as one object: the list's one row
        CurrentOrderListFragment current = waitShown(activity, CurrentOrderListFragment.class);
        waitFor(() -> "1".equals(text(current, R.id.txv_total)));
        tapRow(current, 1, 0);
        waitShown(activity, OrderCurrentClientFragment.class);
        // Tapping the row stores that order as the current one in BundleService.
        assertEquals(id, new BundleService(activity).loadCurrentOrder().getString("id"));
        String driver = session(COMPANY, "companydriver123");
        // Carries the order through to payment, so the shared backend keeps no order in progress
        // after the test.
        for (String step : new String[]{"topick", "atpick", "start", "end", "pay"}) {
            api("PUT", "/auth/order/" + id + "/" + step, driver, new JSONObject());
        }
    }

    @Test
    public void companyProfileShowsInfoManagerAndDocuments() throws Exception {
        SideActivity activity = driverIn(COMPANY, "companydriver123", 27);
        tap(companyTab(activity), R.id.lay_profile);
        ProfileCompanyFragment profile = waitShown(activity, ProfileCompanyFragment.class);
        // The info tab is on screen without any tab selection; tabs 1 and 2 are then selected to
        // reach the manager and documents pages.
        assertEquals("FR7610107001011234567890129", text(waitShown(activity, ProfileCompanyInfoFragment.class), R.id.txv_iban));
        TabLayout tabs = profile.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals("Karim HADDAD", text(waitShown(activity, ProfileCompanyManagerFragment.class), R.id.txv_manager_name));
        tabs.getTabAt(2).select();
        ProfileCompanyDocFragment docs = waitShown(activity, ProfileCompanyDocFragment.class);
        // Each document type has a count; one document of the first type and none of the second
        // are expected.
        assertEquals("1", text(docs, R.id.txv_kbis_doc_count));
        assertEquals("0", text(docs, R.id.txv_criminal_record_count));
    }

    @Test
    public void polledStatusChangeShowsTopMessageThatOpensTheOrder() throws Exception {
        // Turns on the polling of other orders that this test checks. The finally block turns it
        // off again.
        backend.store().setConfig("enable_reload_other_orders", "1");
        String id = acceptedOrder(DRIVER, "driver123", "1", false);
        try {
            SideActivity activity = launch();
            logIn(activity, CLIENT, "client123");
            // The 5-second timer stores the accepted order, then sees its next status.
            waitFor(() -> {
                // Each pass moves the main looper clock by 5 seconds so the timer ticks, until the
                // backend log shows a GET of this order.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                return backend.log().stream().filter(l -> l.contains("GET /api/auth/order/" + id + " ")).count() > 0;
            });
            // A tick checks the order and reloads the stored list in two requests: a change made
            // between their answers is stored unseen. No tick runs while the clock stands still, so
            // the last tick's requests are let through before the change.
            long[] quiet = {-1, 0};
            waitFor(() -> {
                if (backend.log().size() != quiet[0]) {
                    quiet[0] = backend.log().size();
                    quiet[1] = System.currentTimeMillis();
                }
                // Returns true once the log has not grown for over 500 ms of wall time.
                return System.currentTimeMillis() - quiet[1] > 500;
            });
            api("PUT", "/auth/order/" + id + "/topick", session(DRIVER, "driver123"), new JSONObject());
            // The banner shows for a few seconds only.
            TextView banner = waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return find(activity, R.id.snackbar_text);
            });
            // The banner carries the order id padded to six digits, e.g. id 7 appears as
            // "VTC000007".
            String number = String.format("VTC%06d", Long.parseLong(id));
            assertTrue(banner.getText().toString(), banner.getText().toString().contains(number));
            ((View) banner.getParent().getParent()).performClick();
            waitShown(activity, OrderCurrentClientFragment.class);
        } finally {
            backend.store().setConfig("enable_reload_other_orders", "0");
            // Cancelling removes the open order from the shared backend whether or not the test
            // passed.
            api("PUT", "/auth/order/" + id + "/cancel", session(CLIENT, "client123"), new JSONObject());
        }
    }

    /** The latitude of the seeded driver's car among the free drivers around a point, as the server knows it. */
    static String driverLatAround() {
        try {
            // The request is made without a session; the position is read from the data entry
            // keyed "11".
            return api("GET", "/location/driver?lat=48.856&lng=2.35", null, null).getJSONObject("data")
                    .getJSONObject("11").getString("current_lat");
        } catch (Exception e) {
            // Any failure yields null, so a caller comparing a string with it sees no match and
            // keeps waiting.
            return null;
        }
    }

    @Test
    public void driverPositionReachesTheBackendAndLocationOffIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The location service is expected to be the next service started by the application,
        // before any activity of this test is launched.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // Both location permissions are granted before the first launch, so the app does not stop
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SideActivity first = launch();
        logIn(first, DRIVER, "driver123");
        waitFor(() -> menuIds(first).contains(22));

        // Started again as a driver, the app follows the position.
        launch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.853);
        fix.setLongitude(2.3499);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // The backend formats the latitude with six decimals, so 48.853 is compared as
        // "48.853000".
        waitFor(() -> "48.853000".equals(driverLatAround()));
        // The location service sends the last saved position every 5 seconds.
        new BundleService(app).saveCurrentLocation(new LatLng(48.86, 2.35));
        // Starts the service from its own start intent, with no flags and start id 1. The position
        // saved just before must then reach the backend on a later 5-second send.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "48.860000".equals(driverLatAround());
        });

        // With both providers turned off, a new launch must show the alert for unavailable
        // location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();
        assertEquals(app.getString(R.string.location_service_not_available), waitForAlert(null));
    }

    @Test
    public void driverPositionIsFollowedAgainWhenTheAppComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SideActivity first = launch();
        logIn(first, DRIVER, "driver123");
        waitFor(() -> menuIds(first).contains(22));
        // started again as a driver, as launch() does, with its controller kept
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        ActivityController<SideActivity> driverApp = Robolectric.buildActivity(SideActivity.class, next).setup().visible();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.853);
        fix.setLongitude(2.3499);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        waitFor(() -> "48.853000".equals(driverLatAround()));

        // to the background and back; the position sends of the return are over before the next fix
        driverApp.pause().stop().restart().resume();
        // Waits one second of wall time so the position sends caused by the return are done before
        // the new fix. A later one cannot then overwrite it.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // A copy of the first fix with only the latitude and time changed. The backend must show
        // 48.8545 as "48.854500".
        Location moved = new Location(fix);
        moved.setLatitude(48.8545);
        moved.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(moved);
        waitFor(() -> "48.854500".equals(driverLatAround()));
    }
}
