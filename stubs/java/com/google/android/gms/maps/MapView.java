// Stand-in for the Google Maps SDK's MapView: an empty FrameLayout that owns one GoogleMap
// stand-in and hands it out on the main thread. It keeps the camera target across
// onSaveInstanceState/onCreate; the other lifecycle calls have nothing to do without a renderer.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_TARGET = "com.google.android.gms.maps.MapView.target";

    private final GoogleMap map = new GoogleMap(getContext());

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] target = savedInstanceState != null ? savedInstanceState.getDoubleArray(KEY_TARGET) : null;
        if (target != null) {
            map.moveCamera(new CameraUpdate(new LatLng(target[0], target[1])));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = map.getCameraPosition().target;
        outState.putDoubleArray(KEY_TARGET, new double[] {target.latitude, target.longitude});
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
