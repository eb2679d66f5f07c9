/*
 * Animates a map marker's rotation from its current angle toward a target over two seconds. A
 * Runnable re-posts itself on a Handler about every 16 ms until the interpolation fraction reaches
 * 1.
 */
package com.bb.corelib.util;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapUtil {

    public static void rotateMarker(final GoogleMap map, final Marker marker, final float toRotation) {
        // Bound to the calling thread's Looper, so this must be called from a thread that has one,
        // such as the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final long duration = 2000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The fraction grows linearly with elapsed time, reaching 1 at 2000 ms. The last
                // frame can land slightly past 1.
                float t = interpolator.getInterpolation((float)elapsed/duration);

                float rot = t * toRotation + (1-t) * startRotation;

                // Angles below -180 are halved. For example, -200 is set as -100, while -90 or 200
                // pass through unchanged.
                float rotation = -rot>180 ? rot/2 :  rot;

                marker.setRotation(rotation);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });

    }
}
