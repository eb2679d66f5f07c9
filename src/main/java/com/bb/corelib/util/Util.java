/*
 * Device checks: whether the build fingerprint marks an emulator, and whether a notification
 * should be shown given the app's foreground state and the lock screen.
 */
package com.bb.corelib.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

public class Util {


    public static boolean isEmulator() {
        return Build.FINGERPRINT.contains("generic");
    }

    public static boolean shouldShowNotification(Context context) {
        // getMyMemoryState fills this object with the current process's importance.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        boolean shouldShow = true;
        // A process that is not in the foreground always shows the notification.
        if(myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
            shouldShow = true;
        } else {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // In the foreground, the notification is shown only while the keyguard restricts
            // input, that is, while the device is locked.
            shouldShow = km.inKeyguardRestrictedInputMode();
        }

        return shouldShow;
    }
}
