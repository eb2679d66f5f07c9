// Stand-in for the Google Maps SDK's MapsInitializer: there is nothing to load, so it reports
// success (0, ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
