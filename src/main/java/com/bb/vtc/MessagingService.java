/*
 * Handles Firebase Cloud Messaging data messages and turns each one into a notification when
 * Util.shouldShowNotification allows it. The "message" data value is parsed as JSON: its first
 * "loc-args" entry is stored as an order id via BundleService, and its "loc-key" names the string
 * resource used as the text. Each notification is posted under a time-derived id and cancelled on
 * the main thread five seconds later. The default notification ringtone plays after every message,
 * whether or not a notification was shown.
 */
package com.bb.vtc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.Util;
import com.bb.vtc.activity.SplashActivity;
import com.bb.vtc.service.BundleService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The notification payload is passed along, but generateNotification reads only the data
        // map.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        generateNotification(getApplicationContext(), data, notification);
        // play the default notification sound
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
        // getRingtone can return null, for example when no default notification sound is set.
        if (null != r) {
            r.play();
        }
    }

    private static void generateNotification(Context context, Map<String, String> data, RemoteMessage.Notification notification) {
        Log.d(TAG, "[Firebase Messaging]: onMessageReceived - Message: " + data.get("message"));
        if (Util.shouldShowNotification(context)) {
            String message = data.get("message");
            // No notification is shown when the data has no "message" entry, or when that entry is
            // not valid JSON.
            if (null == message) {
                return;
            }
            // convert loc-key to string
            String content = "";
            try {
                JSONObject jo = new JSONObject(message);

                // save order id if need
                JSONArray args = JSONUtil.getJSONArray(jo, "loc-args");
                // The order id is saved only when loc-args is non-empty; for ["1234"] the string
                // "1234" is stored.
                if (null != args && 0 < args.length()) {
                    String orderId = (String) args.get(0);
                    BundleService bsvc = new BundleService(context);
                    bsvc.saveHasOrder(orderId);
                }

                String key = JSONUtil.getString(jo, "loc-key");
                String packageName = context.getPackageName();
                int id = context.getResources().getIdentifier(key, "string", packageName);
                if (0 != id) {
                    content = context.getString(id);
                }
            } catch (JSONException e) {
                return;
            }

            int icon = R.drawable.small_notification_icon;
            if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
                icon = R.mipmap.ic_launcher;
            }
            Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            String title = context.getString(R.string.app_name);

            Intent notificationIntent = new Intent(context, SplashActivity.class);
            // set intent so it does not start a new activity
            notificationIntent.putExtra("message", content);
            notificationIntent.putExtra("badge", 1);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The same pending intent serves as the tap action and the full-screen intent, so a
            // high-priority alert can open SplashActivity directly.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder b = new Notification.Builder(context);
            Notification n = b.setAutoCancel(true)
                    .setContentIntent(intent)
                    .setSmallIcon(icon)
                    .setLargeIcon(large_icon)
                    .setLights(Color.GREEN, 300, 300)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setFullScreenIntent(intent, true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();

            // The notification is flagged ongoing yet auto-cancelled on tap; the delayed cancel
            // below also removes it.
            n.flags |= Notification.FLAG_ONGOING_EVENT;
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            n.defaults |= Notification.DEFAULT_SOUND;
            n.defaults |= Notification.DEFAULT_VIBRATE;
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Casting the current milliseconds to int keeps the low 32 bits, so successive
            // notifications usually get distinct ids and stay side by side rather than replacing
            // each other.
            final int notificationId = (int) System.currentTimeMillis();
            notificationManager.notify(notificationId, n);
            // remove the notification again after a short while
            Handler handler = new Handler(Looper.getMainLooper());
            long delayInMilliseconds = 5000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                }
            }, delayInMilliseconds);
        }
    }
}
