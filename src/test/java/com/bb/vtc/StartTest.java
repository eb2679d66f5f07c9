/*
 * Launches the app with no one logged in and checks the start sequence: the stored config, the
 * server-time sync, the guest drawer menu and the first screen shown.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bb.corelib.menu.BaseMenu;
import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.fragment.MapClientFragment;
import com.bb.vtc.service.BundleService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppRunner {

    @Test
    public void guestStartLoadsConfigAndShowsGuestMenuAndNewOrderMap() throws Exception {
        SideActivity activity = launch();

        BundleService bundle = new BundleService(activity);
        assertTrue(bundle.loadConfig().has("vehicle_types"));
        // Either a non-zero time shift or a current_time in the config counts as the server time
        // having been read; a shift of exactly 0 passes only through the second check.
        waitFor(() -> bundle.loadTimeShift() != 0 || bundle.loadConfig().has("current_time"));

        ListView drawerList = activity.findViewById(R.id.list_view);
        List<Integer> ids = new ArrayList<>();
        // Separators are skipped, so only selectable menu ids are compared, in drawer order.
        for (int i = 0; i < drawerList.getAdapter().getCount(); i++) {
            BaseMenu menu = (BaseMenu) drawerList.getAdapter().getItem(i);
            if (!menu.isSeparator()) {
                ids.add(menu.getId());
            }
        }
        // Log in, New order, Contact, Share
        assertEquals(java.util.Arrays.asList(19, 21, 16, 17), ids);

        Fragment screen = waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(screen instanceof MapClientFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_layout).getVisibility());
        assertNotEquals(null, screen.getView());
    }
}
