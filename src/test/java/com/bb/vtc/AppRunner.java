package com.bb.vtc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.corelib.menu.BaseMenu;


import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.service.BundleService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // The application's own start-up config load lands first: its answer, possibly older than
        // a config switch the test made before launch(), must not come after the splash's.
        waitFor(() -> new BundleService(app).loadConfig() != null);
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

    /** Like waitFor, but the app's clock runs on (half a second per round), so its timers and animations fire. */
    protected static <T> T poll(Supplier<T> supplier) {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return supplier.get();
        });
    }

    /** The screen in the activity's container. */
    protected static Fragment screen(SideActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The added fragment of this class, anywhere in the activity or its dialogs. */
    protected static <T extends Fragment> T fragment(SideActivity activity, Class<T> type) {
        return fragmentIn(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragmentIn(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T inner = fragment.isAdded() ? fragmentIn(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Answers the alert or confirm with this message once it shows (the screens poll for it). */
    protected static void answer(String message, int button) {
        Dialog dialog = poll(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d != null && d.isShowing() ? d.findViewById(android.R.id.message) : null;
            return text != null && message.equals(text.getText().toString()) ? d : null;
        });
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the newest alert. */
    protected static void closeAlert() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer entry with this menu id, as the user does. */
    protected static void selectMenu(SideActivity activity, int menuId) {
        ListView list = activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((BaseMenu) list.getAdapter().getItem(i)).getId() == menuId) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu " + menuId);
    }

    /** The ids of the drawer's entries, separators left out. */
    protected static List<Integer> menuIds(SideActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BaseMenu menu = (BaseMenu) list.getAdapter().getItem(i);
            if (!menu.isSeparator()) {
                ids.add(menu.getId());
            }
        }
        return ids;
    }

    /** The shown view with this id, looked up in the newest fragment or dialog first. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(SideActivity activity, int id) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        collectRoots(activity.getSupportFragmentManager(), roots);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i) == null ? null : roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    private static void collectRoots(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            } else if (fragment.isVisible()) {
                roots.add(fragment.getView());
            }
            if (fragment.isAdded()) {
                collectRoots(fragment.getChildFragmentManager(), roots);
            }
        }
    }

    /** Waits for the view with this id to show. */
    protected static <T extends View> T waitForView(SideActivity activity, int id) {
        return waitFor(() -> find(activity, id));
    }

    protected static void type(SideActivity activity, int id, String text) {
        TextView field = waitForView(activity, id);
        field.setText(text);
    }

    protected static void click(SideActivity activity, int id) {
        waitForView(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest dialog once it shows (an alert, not a progress dialog) and differs from previous. */
    protected static String waitForAlert(String previous) {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean shown = dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            TextView message = shown ? dialog.findViewById(android.R.id.message) : null;
            String text = message == null ? null : message.getText().toString();
            return text == null || text.equals(previous) ? null : text;
        });
    }

    /** Logs in through the drawer's Log in entry and the sign-in screen. */
    protected static void logIn(SideActivity activity, String email, String password) {
        selectMenu(activity, 19);
        type(activity, R.id.edt_email, email);
        type(activity, R.id.edt_password, password);
        click(activity, R.id.btn_signin);
    }

    /** Calls the backend replacement's REST API as another party's app would; returns the envelope. */
    protected static JSONObject api(String method, String path, String session, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8480/api" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (session != null) {
            connection.setRequestProperty("session-id", session);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The order as the backend gives it to this session. */
    protected static JSONObject order(String session, Object id) {
        try {
            return api("GET", "/auth/order/" + id, session, null).getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs another party in through the API; returns its session id. */
    protected static String session(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", password).put("app", "2");
        return api("POST", "/login", null, body).getJSONObject("data").getString("session_id");
    }
}
