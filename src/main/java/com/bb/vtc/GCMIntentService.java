/*
 * Handles Google Cloud Messaging callbacks. On registration it shows the token in a toast and
 * stores it through BundleService. Each received message, and each deleted-messages event, becomes
 * a status-bar notification built by generateNotification. Message text may be a JSON object whose
 * "loc-key" names a string resource, in which case the localized string is shown. Notifications
 * are always posted with id 0, so a new one replaces the previous one.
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
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.vtc.activity.SplashActivity;
import com.bb.vtc.service.BundleService;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered");
        Toast.makeText(context, "Device id = " + registrationId, Toast.LENGTH_LONG).show();
        // Only a non-empty token is saved, so an empty registration id never overwrites the stored
        // one.
        if(!StringUtil.isNullOrEmpty(registrationId)) {
            // save the device token
            BundleService bsvc = new BundleService(context);
            bsvc.saveDeviceToken(registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
            // A missing or non-numeric "badge" extra throws here and is caught below, so that
            // message produces no notification at all.
            int badge = Integer.valueOf(intent.getExtras().getString("badge"));
            String message = intent.getExtras().getString("message");
            Log.i(TAG, "Received message: " + message + ", badge = " + badge);
            generateNotification(context, message, badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        String message = "Received deleted messages notification " + total;
        Log.i(TAG, message);
        // This text is not JSON, so generateNotification falls through its JSONException path and
        // shows it unchanged with badge 0.
        generateNotification(context, message, 0);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class decides whether the registration is retried.
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, String message, int badge) {
        // convert loc-key to string
        String content = message;
        // If message is not a JSON object, parsing throws and content stays the raw text.
        // getIdentifier returns 0 for an unknown name, so {"loc-key":"greeting"} shows the
        // greeting string only if that resource exists.
        try {
            JSONObject jo = new JSONObject(message);
            String key = JSONUtil.getString(jo, "loc-key");
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if(0 != id) {
                content = context.getString(id);
            }
        } catch (JSONException e) {
        }
        int icon = R.drawable.small_notification_icon;
        // Below Lollipop the launcher icon replaces the dedicated small notification icon.
        if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            icon = R.mipmap.ic_launcher;
        }
        Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        new Notification(icon, content, when);
        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // set intent so it does not start a new activity
        notificationIntent.putExtra("message", content);
        notificationIntent.putExtra("badge", badge);
        // SINGLE_TOP with CLEAR_TOP reuses a SplashActivity already at the top of the task instead
        // of stacking a new one. FLAG_UPDATE_CURRENT with request code 0 overwrites the extras of
        // the pending intent, so the latest message and badge win.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder b = new Notification.Builder(context);
        Notification n = b.setContentIntent(intent)
                .setSmallIcon(icon)
                .setLargeIcon(large_icon)
                .setLights(Color.GREEN, 300, 300)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .build();
        // Besides auto-cancel on tap, the notification uses the default sound and vibration.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, n);
    }
}
