/*
 * Drives the sign-in form against the test backend and checks, for each account, which drawer
 * items appear and which map fragment fills the container. It also checks that bad input raises
 * the expected alert and leaves no session stored.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.fragment.MapClientFragment;
import com.bb.vtc.fragment.MapDriverFragment;
import com.bb.vtc.service.BundleService;

import java.util.Arrays;

import org.junit.Test;

public class LoginTest extends AppRunner {

    @Test
    public void clientLogsInAndGetsTheClientMenuAndMap() throws Exception {
        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");

        waitFor(() -> new BundleService(activity).isLoggedInUser());
        // Profile, New order, Current orders, My orders, Notices, Contact, Share, Logout
        waitFor(() -> menuIds(activity).equals(Arrays.asList(24, 21, 10, 5, 14, 16, 17, 20)));
        // The client map is asserted once, straight after the menu matches, so it must already be
        // in the container by then; the driver test waits for its map instead.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapClientFragment);
    }

    @Test
    public void driverLogsInAndGetsTheDriverMenuAndMap() throws Exception {
        SideActivity activity = launch();
        logIn(activity, "driver@example.com", "driver123");

        // Profile, Dashboard, Current order, Upcoming bookings, Vehicles, My orders, Notices, Contact, Share, Logout
        waitFor(() -> menuIds(activity).equals(Arrays.asList(24, 27, 22, 9, 6, 5, 14, 16, 17, 20)));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapDriverFragment);
    }

    @Test
    public void emptyEmailAndWrongPasswordAreRefused() throws Exception {
        SideActivity activity = launch();
        logIn(activity, "", "x");
        assertEquals(activity.getString(R.string.empty_email), waitForAlert(null));

        type(activity, R.id.edt_email, "client@example.com");
        type(activity, R.id.edt_password, "wrong");
        click(activity, R.id.btn_signin);
        // The empty-email text is passed here, where the first call passed null, so the two
        // refusals are read as separate alerts.
        String alert = waitForAlert(activity.getString(R.string.empty_email));
        assertTrue(alert, alert.toLowerCase().contains("password"));
        // A refused password must leave no logged-in user in the stored bundle.
        assertTrue(!new BundleService(activity).isLoggedInUser());
    }
}
