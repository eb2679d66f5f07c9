package com.bb.vtc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.bb.vtc.activity.SideActivity;

import java.net.BindException;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.google.GoogleServer;

/**
 * Runs the app as its host does: the replacement servers from stubs/ on this machine, then the
 * manifest's launcher activity and the activity it starts. Each test class gets a fresh backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
    protected static BackendServer backend;

    @BeforeClass
    public static void startServers() throws Exception {
        try {
            GoogleServer.start();
        } catch (BindException e) {
            // an earlier sandbox of this JVM already serves it
        }
        backend = BackendServer.start(8480);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Starts the launcher activity and returns the screen it hands on to. */
    protected static SideActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splashClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(SideActivity.class, next).setup().visible().get();
    }

    /** Runs the main looper until the supplier gives a value (not null, not false). */
    protected static <T> T waitFor(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
        return null;
    }
}
