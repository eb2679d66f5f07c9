/*
 * Drives the app's push handling end to end: orders are set up through the backend API, the app is
 * launched and logged in, and a data message is fed straight into the messaging service while the
 * process is reported as backgrounded. Each push test checks the posted notification and the order
 * id stored in BundleService. It then launches a second SideActivity to confirm that start clears
 * the stored id and opens the matching order dialog. The last test covers the GCM intent path,
 * which only has to post a notification with the right text.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.activity.SplashActivity;
import com.bb.vtc.dialog.OrderAssignedDialog;
import com.bb.vtc.dialog.OrderCurrentClientDialog;
import com.bb.vtc.service.BundleService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppRunner {

    /** Client 1 offers a new immediate order to this driver through the API; returns its id. */
    private static String offerOrder(String driverId) throws Exception {
        // Coordinates and ids go in as strings, and driver_id names the driver who receives the
        // offer; the two tests pass "2" and "4" to reach different driver accounts.
        JSONObject body = new JSONObject().put("driver_id", driverId).put("vehicle_type_id", "1")
                .put("payment_type_id", "1").put("order_type", "0")
                .put("from_loc", new JSONObject().put("address", "Rue de Rivoli, 75001 Paris").put("lat", "48.860600").put("lng", "2.337600"))
                .put("to_loc", new JSONObject().put("address", "Champ de Mars, 75007 Paris").put("lat", "48.858400").put("lng", "2.294500"));
        // The reply is read as the usual envelope; a reply without data.id makes getJSONObject or
        // getString throw JSONException, which fails the test.
        JSONObject reply = api("PUT", "/auth/order/assign", session("client@example.com", "client123"), body);
        return reply.getJSONObject("data").getString("id");
    }

    /** The data message the backend sends: a string resource name and the order id. */
    private static String message(String key, String orderId) throws Exception {
        // For example message("you_have_order", "12") gives
        // {"loc-key":"you_have_order","loc-args":["12"]}; the key doubles as the name of the
        // string resource the notification must show.
        return new JSONObject().put("loc-key", key).put("loc-args", new JSONArray().put(orderId)).toString();
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads every notification that Robolectric's shadow NotificationManager has recorded for
        // the application.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** With the app in the background, Android hands the message to the messaging service; checks the notification. */
    private static void receivePush(String key, String orderId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers this process in the shadow ActivityManager with importance IMPORTANCE_CACHED,
        // the way a backgrounded app is reported; pid and uid are the test process's own, so a
        // lookup by either finds this entry.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.uid = android.os.Process.myUid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The service is created directly and its callback is called on this thread, so no
        // Firebase delivery is involved; the map's only entry, "message", carries the JSON built
        // by message().
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", message(key, orderId))));
        // Uses the last entry of the recorded list; each test pushes once, so the list holds the
        // notification this push posted.
        Notification shown = notifications().get(notifications().size() - 1);
        // The text must be the string resource named by the key, e.g. key you_have_order must show
        // R.string.you_have_order.
        assertEquals(service.getString(getStringId(key)), shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent the PendingIntent was built from; tapping must lead to
        // SplashActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    private static int getStringId(String key) {
        Context app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when no string of that name exists, and getString(0) then
        // throws, so an unknown key fails with an exception rather than a text mismatch.
        return app.getResources().getIdentifier(key, "string", app.getPackageName());
    }

    @Test
    public void clientPushOpensTheAcceptedOrderOnTheNextStart() throws Exception {
        // Driver "2" is offered the order and accepts it through the API before the app starts, so
        // the order is already accepted when the client's push arrives.
        String orderId = offerOrder("2");
        api("PUT", "/auth/order/" + orderId + "/accept", session("driver@example.com", "driver123"), new JSONObject());
        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> new BundleService(activity).isLoggedInUser());

        // The push stores the order id in BundleService as the pending order, read back here with
        // loadHasOrder.
        receivePush("wait_driver_arrival", orderId);
        assertEquals(orderId, new BundleService(activity).loadHasOrder());

        // A fresh launch plays the part of the next start: it must open the client's current-order
        // dialog, fill loadCurrentOrder with the pushed order and clear the pending id, so a later
        // start does not reopen it.
        SideActivity next = launch();
        waitFor(() -> next.getSupportFragmentManager().findFragmentByTag(OrderCurrentClientDialog.class.getName()));
        BundleService bundle = new BundleService(next);
        assertEquals(orderId, bundle.loadCurrentOrder().getString("id"));
        assertNull(bundle.loadHasOrder());
    }

    @Test
    public void driverPushOpensTheAssignedOrderOnTheNextStart() throws Exception {
        String orderId = offerOrder("4");
        // Set before launch, so the app starting below already finds Pusher enabled in the backend
        // config.
        backend.store().setConfig("pusher_enabled", "1");
        SideActivity activity = launch();
        logIn(activity, "companydriver@example.com", "companydriver123");
        waitFor(() -> new BundleService(activity).isDriver());

        receivePush("you_have_order", orderId);
        assertEquals(orderId, new BundleService(activity).loadHasOrder());

        // the start loads the pushed order and opens its offer (with Pusher on, the driver's map does not poll)
        SideActivity next = launch();
        // Waiting on the cleared pending id orders the checks: the current order is read only
        // after the start has handled the push.
        waitFor(() -> new BundleService(next).loadHasOrder() == null);
        assertEquals(orderId, new BundleService(next).loadCurrentOrder().getString("id"));
        waitFor(() -> next.getSupportFragmentManager().findFragmentByTag(OrderAssignedDialog.class.getName()));
        // The countdown view shows that the offer's timer is on screen before the driver answers.
        waitForView(next, R.id.txv_count_down);
        // denied, the offer hands the driver back to the map's wait for the next order
        click(next, R.id.btn_left);
        // Answers the confirm_deny prompt with its positive button, confirming the denial.
        answer(next.getString(R.string.confirm_deny), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> next.getSupportFragmentManager().findFragmentByTag(OrderAssignedDialog.class.getName()) == null);
        // Switches Pusher back off in the shared backend store for the tests that follow.
        backend.store().setConfig("pusher_enabled", "0");
    }

    @Test
    public void gcmMessageShowsItsString() throws Exception {
        // The C2DM RECEIVE action carries the same "message" JSON as the Firebase path, with order
        // id "1", plus a badge count.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message("you_have_order", "1")).putExtra("badge", "1");
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // Waits until a notification appears, since the service may handle the intent off the
        // calling thread, then takes the first one.
        Notification shown = waitFor(() -> notifications().isEmpty() ? null : notifications().get(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_have_order),
                shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
