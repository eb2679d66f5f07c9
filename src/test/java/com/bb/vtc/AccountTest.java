/*
 * Drives the account screens of SideActivity end to end under Robolectric, against the backend
 * from AppRunner: the login gate, phone login for clients, forgotten password, sign-up with
 * validation and activation, logout, profile edit and password change. Each test first sets three
 * server config switches and launches the activity. It then types into and clicks views by id, and
 * waits for dialogs, alerts or the drawer's menu ids to reach the expected state. Server-side
 * effects are checked through the backend's log lines and direct api calls. The private helpers at
 * the end find shown dialogs, press Back, pick images and read the log.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.dialog.LoginDialog;
import com.bb.vtc.dialog.LoginOptionDialog;
import com.bb.vtc.dialog.ProfileDialog;
import com.bb.vtc.service.BundleService;
import com.facebook.accountkit.ui.AccountKitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Every test calls switches before launch, so the app starts with the config that test needs.
 */
public class AccountTest extends AppRunner {

    /**
     * Required login on: the login dialog comes up with no close icon and the drawer hidden, Back
     * only brings a fresh login dialog, and signing in as a client reveals the drawer with the
     * client menu.
     */
    @Test
    public void loginGateOpensLoginWithoutCloseAndBackBringsItBack() throws Exception {
        switches("1", "0", "0");
        SideActivity activity = launch();
        LoginDialog first = waitFor(() -> shown(activity, LoginDialog.class));
        assertNull(first.getToolbar().getNavigationIcon());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.drawer_layout).getVisibility());

        back(first.getDialog());
        // The lambda yields null while the first dialog is the one shown, so the wait ends only
        // once a new LoginDialog instance is up.
        LoginDialog second = waitFor(() -> {
            LoginDialog dialog = shown(activity, LoginDialog.class);
            return dialog != first ? dialog : null;
        });
        assertNull(second.getToolbar().getNavigationIcon());
        assertTrue(!first.isAdded());

        type(activity, R.id.edt_email, "client@example.com");
        type(activity, R.id.edt_password, "client123");
        click(activity, R.id.btn_signin);
        // Client menu ids in drawer order; the driver's list in
        // passwordlessDriverChoiceOpensEmailLogin and the logged-out list 19, 21, 16, 17 differ
        // from it.
        waitFor(() -> menuIds(activity).equals(Arrays.asList(24, 21, 10, 5, 14, 16, 17, 20)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_layout).getVisibility());
    }

    /**
     * With phone login for clients on, choosing client starts the phone login activity; the test
     * runs that activity itself and hands its result back to SideActivity.
     */
    @Test
    public void passwordlessClientLogsInByPhoneAndCompletesProfile() throws Exception {
        switches("1", "1", "0");
        SideActivity activity = launch();
        waitFor(() -> shown(activity, LoginOptionDialog.class));
        click(activity, R.id.btn_client);

        // The app started the phone login for result, and the test builds it with that same intent
        // so the result goes back to the request the app made.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AccountKitActivity kit = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        // The test relies on the form's first child being the number field and its second child
        // being the button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+33 6 12 34 56 78");
        form.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());

        assertEquals(activity.getString(R.string.ask_for_edit_profile), waitForAlert(null));
        // The typed "+33 6 12 34 56 78" reaches the backend as 33612345678, with the plus and
        // spaces gone, and the profile later shows it as +33612345678.
        assertTrue(backend.log().stream().anyMatch(l -> l.contains("for phone account 33612345678")));
        assertTrue(new BundleService(activity).isClient());
        assertTrue(shown(activity, LoginOptionDialog.class) == null);
        closeAlert();
        waitFor(() -> shown(activity, ProfileDialog.class));
        waitForView(activity, R.id.lay_profile);
        waitForText(activity, ProfileDialog.class, R.id.txv_mobile, "+33612345678");
    }

    /**
     * Choosing driver in the same option dialog falls back to email and password login, which ends
     * on the driver menu with the option dialog gone.
     */
    @Test
    public void passwordlessDriverChoiceOpensEmailLogin() throws Exception {
        switches("1", "1", "0");
        SideActivity activity = launch();
        waitFor(() -> shown(activity, LoginOptionDialog.class));
        click(activity, R.id.btn_driver);
        waitFor(() -> shown(activity, LoginDialog.class));

        type(activity, R.id.edt_email, "driver@example.com");
        type(activity, R.id.edt_password, "driver123");
        click(activity, R.id.btn_signin);
        waitFor(() -> menuIds(activity).equals(Arrays.asList(24, 27, 22, 9, 6, 5, 14, 16, 17, 20)));
        waitFor(() -> shown(activity, LoginOptionDialog.class) == null);
    }

    /**
     * Id 19 is in the logged-out menu and opens the login dialog; the new password is read back
     * from the backend's log and must log in.
     */
    @Test
    public void forgotPasswordShowsServerMessageOverLoginAndNewPasswordLogsIn() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        selectMenu(activity, 19);
        LoginDialog login = waitFor(() -> shown(activity, LoginDialog.class));
        click(activity, R.id.txv_forgot_password);
        // the screen opens inside the full-screen login dialog, where the user sees it
        assertSame(login.getDialog().getWindow().getDecorView(), waitForView(activity, R.id.btn_send).getRootView());

        type(activity, R.id.edt_email, "beneficiary@example.com");
        click(activity, R.id.btn_send);
        assertEquals("A new password has been sent to beneficiary@example.com.", waitForAlert(null));
        String password = lastLog("your new password is ").replaceAll(".*your new password is ", "");
        closeAlert();

        type(activity, R.id.edt_email, "beneficiary@example.com");
        type(activity, R.id.edt_password, password);
        click(activity, R.id.btn_signin);
        waitFor(() -> new BundleService(activity).isLoggedInUser());
    }

    /**
     * Sign-up in two steps: a bad email and a mismatched confirmation are rejected one at a time,
     * then each empty or bad field of step two is rejected, before a photo and ID card are sent
     * and stored with the account.
     */
    @Test
    public void clientSignsUpWithPhotoAndIdCardAfterMistakes() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        selectMenu(activity, 19);
        type(activity, R.id.edt_email, "nina@example");
        type(activity, R.id.edt_password, "secret1");
        click(activity, R.id.btn_signup);
        // Sign-up carries the email typed in the login form over to the sign-up form.
        waitForText(activity, LoginDialog.class, R.id.edt_email, "nina@example");
        stepOne(activity, "secret1", "secret2");
        assertEquals(activity.getString(R.string.invalid_email), waitForAlert(null));
        type(activity, R.id.edt_email, "nina@example.com");
        click(activity, R.id.btn_action);
        // The email is checked before the confirmation: only after the email is fixed does the
        // mismatch alert come.
        assertEquals(activity.getString(R.string.password_mismatched), waitForAlert(activity.getString(R.string.invalid_email)));
        type(activity, R.id.edt_password_confirm, "secret1");
        click(activity, R.id.btn_action);

        // The placeholder's state, kept to tell later whether the picked ID card is back on
        // screen.
        Drawable.ConstantState noIdCard = ((ImageView) waitForView(activity, R.id.imv_id_card)).getDrawable().getConstantState();
        pickImage(activity, R.id.imv_photo);
        pickImage(activity, R.id.imv_id_card);
        String alert = activity.getString(R.string.password_mismatched);
        // Each row holds a first name, a last name, a mobile, and the name of the string resource
        // whose text the alert must show.
        for (String[] mistake : new String[][]{{"", "Roux", "2015550123", "empty_first_name"},
                {"Nina", "", "2015550123", "empty_last_name"}, {"Nina", "Roux", "12", "invalid_phone_number"}}) {
            type(activity, R.id.edt_first_name, mistake[0]);
            type(activity, R.id.edt_last_name, mistake[1]);
            type(activity, R.id.edt_mobile, mistake[2]);
            click(activity, R.id.btn_action);
            alert = waitForAlert(alert);
            assertEquals(activity.getString(activity.getResources().getIdentifier(mistake[3], "string", activity.getPackageName())), alert);
        }
        // back to step one and on again: the draft brings the ID card back
        back(shown(activity, LoginDialog.class).getDialog());
        stepOne(activity, "secret1", "secret1");
        // A different constant state shows that the ID card picked before going back is still in
        // place.
        assertNotSame(noIdCard, ((ImageView) waitForView(activity, R.id.imv_id_card)).getDrawable().getConstantState());
        type(activity, R.id.edt_mobile, "2015550123");
        click(activity, R.id.btn_action);
        // Only the mobile is retyped; the names stay from the last loop row, "Nina" and "Roux".
        assertEquals("Your account has been created. You can log in now.", waitForAlert(alert));
        closeAlert();
        waitFor(() -> shown(activity, LoginDialog.class));

        JSONObject profile = loginProfile("nina@example.com", "secret1");
        // The mobile typed as 2015550123 is stored as 12015550123, with a leading 1 added.
        assertEquals("Nina Roux 12015550123", profile.getString("first_name") + " " + profile.getString("last_name")
                + " " + profile.getString("mobile"));
        assertTrue(profile.getString("photo_url").startsWith("photos/"));
        assertTrue(profile.getJSONObject("docs").getJSONObject("61").getString("file_url").startsWith("photos/idcard"));
    }

    /**
     * With client activation on, sign-up ends at a pin entry; a wrong code is refused, and the
     * code from the backend's mail log activates the account.
     */
    @Test
    public void activationPinFromMailActivatesTheAccount() throws Exception {
        switches("0", "0", "1");
        SideActivity activity = launch();
        selectMenu(activity, 19);
        type(activity, R.id.edt_email, "paul@example.com");
        // No password is typed here; stepOne sets it on the sign-up form.
        click(activity, R.id.btn_signup);
        stepOne(activity, "secret1", "secret1");
        type(activity, R.id.edt_first_name, "Paul");
        type(activity, R.id.edt_last_name, "Durand");
        type(activity, R.id.edt_mobile, "2015550123");
        click(activity, R.id.btn_action);

        EditText pin = waitForView(activity, R.id.txt_pin_entry);
        String code = lastLog("paul@example.com: your activation code is ").replaceAll(".* is ", "");
        // Builds a wrong code that always differs from the real one: 0427 gives 0428, and 9999
        // wraps to 0000, kept at four digits by %04d.
        pin.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertEquals("Error: The activation code is wrong.", waitForAlert(null));
        // No button is clicked: setting the pin text is what submits it.
        pin.setText(code);
        assertEquals("Your account is activated. You can log in now.", waitForAlert("Error: The activation code is wrong."));
        closeAlert();

        type(activity, R.id.edt_email, "paul@example.com");
        type(activity, R.id.edt_password, "secret1");
        click(activity, R.id.btn_signin);
        waitFor(() -> menuIds(activity).equals(Arrays.asList(24, 21, 10, 5, 14, 16, 17, 20)));
    }

    /**
     * A device token saved before login must be unregistered on logout, and the old session must
     * be refused by the backend.
     */
    @Test
    public void logoutEndsSessionAndUnregistersTheDevice() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        BundleService bundle = new BundleService(activity);
        bundle.saveDeviceToken("device-8");
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(20));
        String session = bundle.loadUserSessionId();
        // the token as the app registers it on its next start (MyApp)
        api("POST", "/auth/registerpush", session, new JSONObject().put("device_token", "device-8"));

        selectMenu(activity, 20);
        assertTrue(!bundle.isLoggedInUser());
        waitFor(() -> backend.log().stream().anyMatch(l -> l.contains("device token device-8 unregistered for user 1")));
        // The old session now gets code "15" instead of data, the same answer checked after
        // sign-out in driverProfileShowsUserAndSignOutLogsOut.
        assertEquals("15", api("GET", "/auth/notices", session, null).getString("code"));
        waitFor(() -> menuIds(activity).equals(Arrays.asList(19, 21, 16, 17)));
    }

    /**
     * The profile shows the first name with the last name in capitals, and the sign-out button
     * ends the session as the logout menu does.
     */
    @Test
    public void driverProfileShowsUserAndSignOutLogsOut() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        logIn(activity, "driver@example.com", "driver123");
        waitFor(() -> menuIds(activity).contains(24));
        selectMenu(activity, 24);
        waitForText(activity, ProfileDialog.class, R.id.txv_name, "Julien BERNARD");
        waitForText(activity, ProfileDialog.class, R.id.txv_email, "driver@example.com");
        waitForText(activity, ProfileDialog.class, R.id.txv_mobile, "+33623456789");
        String session = new BundleService(activity).loadUserSessionId();

        click(activity, R.id.btn_signout);
        waitFor(() -> menuIds(activity).equals(Arrays.asList(19, 21, 16, 17)));
        assertTrue(!new BundleService(activity).isLoggedInUser());
        assertEquals("15", api("GET", "/auth/notices", session, null).getString("code"));
    }

    /**
     * Editing the profile: an empty last name is refused, then new names and a mobile are saved
     * and shown in the profile, the drawer header and the backend profile.
     */
    @Test
    public void clientEditsNamesAndPhone() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(24));
        selectMenu(activity, 24);
        waitForText(activity, ProfileDialog.class, R.id.txv_name, "Claire MARTIN");
        click(activity, R.id.lay_profile);

        type(activity, R.id.edt_first_name, "Clara");
        type(activity, R.id.edt_last_name, "");
        click(activity, R.id.btn_action);
        assertEquals(activity.getString(R.string.empty_last_name), waitForAlert(null));
        type(activity, R.id.edt_last_name, "Morel");
        // Typed without a country code, 698765432 is shown as +33698765432 and stored as
        // 33698765432.
        type(activity, R.id.edt_mobile, "698765432");
        click(activity, R.id.btn_action);
        assertEquals("Your profile has been updated.", waitForAlert(activity.getString(R.string.empty_last_name)));
        closeAlert();

        // Back leaves the edit form for the profile view, which must show the updated values.
        back(shown(activity, ProfileDialog.class).getDialog());
        waitForText(activity, ProfileDialog.class, R.id.txv_name, "Clara MOREL");
        waitForText(activity, ProfileDialog.class, R.id.txv_mobile, "+33698765432");
        ListView drawer = activity.findViewById(R.id.list_view);
        poll(() -> "Clara MOREL".equals(((TextView) drawer.getChildAt(0).findViewById(R.id.txv_name)).getText().toString()));
        JSONObject profile = loginProfile("client@example.com", "client123");
        assertEquals("Clara Morel 33698765432", profile.getString("first_name") + " " + profile.getString("last_name")
                + " " + profile.getString("mobile"));
    }

    /**
     * A mismatched new password confirmation gives error_password; a matching one logs the user
     * out, and only the new password logs back in.
     */
    @Test
    public void changedPasswordLogsOutAndLogsInAgain() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        logIn(activity, "companydriver@example.com", "companydriver123");
        waitFor(() -> menuIds(activity).contains(24));
        selectMenu(activity, 24);
        click(activity, R.id.lay_change_password);
        type(activity, R.id.edt_old_password, "companydriver123");
        type(activity, R.id.edt_new_password, "newpass1");
        type(activity, R.id.edt_new_password_confirm, "newpass2");
        click(activity, R.id.btn_validate);
        assertEquals(activity.getString(R.string.error_password), waitForAlert(null));

        type(activity, R.id.edt_new_password_confirm, "newpass1");
        click(activity, R.id.btn_validate);
        waitFor(() -> menuIds(activity).equals(Arrays.asList(19, 21, 16, 17)));
        assertTrue(!new BundleService(activity).isLoggedInUser());
        logIn(activity, "companydriver@example.com", "newpass1");
        waitFor(() -> new BundleService(activity).isLoggedInUser());
    }
    /** Waits for the view with this id in the shown dialog of this class to show this text. */
    private static void waitForText(SideActivity activity, Class<? extends DialogFragment> dialog, int id, String text) {
        waitFor(() -> {
            DialogFragment shown = shown(activity, dialog);
            // Keeps waiting while no such dialog is shown or its window has no view with this id.
            TextView view = shown == null ? null : shown.getDialog().findViewById(id);
            return view != null && text.equals(view.getText().toString());
        });
    }

    /**
     * Tapping the frame around the photo, after an ID card was picked, must put the new picture in
     * the photo and leave the ID card as it was.
     */
    @Test
    public void signUpPhotoFrameTakesThePhotoAfterAnIdCard() throws Exception {
        switches("0", "0", "0");
        SideActivity activity = launch();
        selectMenu(activity, 19);
        type(activity, R.id.edt_email, "lea@example.com");
        click(activity, R.id.btn_signup);
        stepOne(activity, "secret1", "secret1");
        pickImage(activity, R.id.imv_id_card);
        Drawable idCard = ((ImageView) waitForView(activity, R.id.imv_id_card)).getDrawable();
        Drawable noPhoto = ((ImageView) waitForView(activity, R.id.imv_photo)).getDrawable();
        pickImage(activity, R.id.lay_photo);
        // The same Drawable object shows that the ID card's image was not replaced.
        assertSame(idCard, ((ImageView) waitForView(activity, R.id.imv_id_card)).getDrawable());
        assertNotSame(noPhoto, ((ImageView) waitForView(activity, R.id.imv_photo)).getDrawable());
    }

    /** Fills the sign-up's first step, accepts the terms and goes on. */
    private static void stepOne(SideActivity activity, String password, String confirmation) {
        type(activity, R.id.edt_password, password);
        type(activity, R.id.edt_password_confirm, confirmation);
        click(activity, R.id.swt_accept);
        click(activity, R.id.btn_action);
    }

    /** Taps an image and picks a picture file in the image picker the app starts. */
    private static void pickImage(SideActivity activity, int id) throws Exception {
        click(activity, id);
        // The next activity started for result is taken to be the picker that the tap launched.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is given back with the file's URI as data, the way a picker returns it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the main looper's pending work, so the app has handled the picture before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest line of the backend's log that contains text. */
    private static String lastLog(String text) {
        List<String> log = backend.log();
        // Searches from the end so the newest matching line wins, e.g. the latest activation code
        // or password.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains(text)) {
                return log.get(i);
            }
        }
        throw new AssertionError("no log line with " + text);
    }

    /** The profile the backend gives on logging in with these credentials. */
    private static JSONObject loginProfile(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", password).put("app", "2");
        // A direct login call with no session; the profile sits under data.profile.
        return api("POST", "/login", null, body).getJSONObject("data").getJSONObject("profile");
    }

    /** Sets the config switches for login to access, phone login for clients and client activation. */
    private static void switches(String requiredLogin, String passwordLess, String activation) {
        // Values are strings such as "1" and "0", which Configuration.isEnabled reads as on and
        // off.
        backend.store().setConfig("required_login_to_access", requiredLogin);
        backend.store().setConfig("password_less_client_enabled", passwordLess);
        backend.store().setConfig("client_register_activation_enabled", activation);
    }

    /** The shown dialog fragment of this class, or null. */
    private static <T extends DialogFragment> T shown(SideActivity activity, Class<T> type) {
        // Returns the first fragment of the class whose dialog exists and is showing; a dismissed
        // or hidden one is skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Presses the Back key on a dialog. */
    private static void back(Dialog dialog) {
        // A Dialog acts on Back at key up after seeing the key down, so both events are sent; the
        // looper is then run to let the dismissal and its follow-up happen.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
