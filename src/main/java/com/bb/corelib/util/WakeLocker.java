package com.bb.corelib.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * One wake lock shared by the whole app, held between acquire and release.
 */
public class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Wakes the screen and keeps the CPU running until release. A lock still held from an earlier
     * call is released first.
     */
    public static void acquire(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "corelib:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
