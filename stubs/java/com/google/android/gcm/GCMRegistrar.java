// Stand-in for the old GCM client library's GCMRegistrar: the members this app calls. The
// registration id and the registered-on-server flag live in SharedPreferences; register() sends
// the registration request to the Google push service, which is not rebuilt here.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String INTENT_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String EXTRA_SENDER = "sender";

    private GCMRegistrar() {
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /** Asks the push service for a registration id; its answer comes to GCMBaseIntentService. */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_REGISTER);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra(EXTRA_SENDER, TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /** Nothing to release: this stand-in registers no receiver. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
