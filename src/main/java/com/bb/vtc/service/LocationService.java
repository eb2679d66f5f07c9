package com.bb.vtc.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bb.vtc.R;

/**
 * The service MyApp starts on every launch: UpdateLocationService's upload of a driver's saved
 * location, run in the foreground because MyApp starts it with startForegroundService on API 26+.
 */
public class LocationService extends UpdateLocationService {
  private static final String CHANNEL_ID = "location_service";
  private static final int NOTIFICATION_ID = 1;

  @Override
  public void onCreate() {
    super.onCreate();
    // Notification channels exist from API 26 on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
          NotificationManager.IMPORTANCE_LOW);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
    startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.small_notification_icon)
        .setContentTitle(getString(R.string.app_name))
        .build());
  }
}
