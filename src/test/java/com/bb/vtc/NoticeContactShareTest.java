/*
 * Exercises the drawer's notices, contact form, share screen and footer links for guests and
 * signed-in users. Each test launches the activity through the shared runner and moves through
 * menu items by id. Results are checked on screen, in the intents the activity starts, in toasts,
 * or in the backend's log, where sent mail appears as a line that logged() searches.
 */
package com.bb.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bb.vtc.activity.SideActivity;
import com.bb.vtc.adapter.NoticeAdapter;
import com.bb.vtc.service.BundleService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoticeContactShareTest extends AppRunner {

    /**
     * True when any line the backend has logged so far contains the text; the match is by
     * substring, so callers may pass only the start of a mail line.
     */
    private static boolean logged(String text) {
        return backend.log().stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void clientSeesOwnNoticesAndOpensOne() throws Exception {
        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(14));
        selectMenu(activity, 14);

        // The list view can exist before its notice adapter is set, so the wait returns it only
        // once the adapter is a NoticeAdapter.
        ListView list = waitFor(() -> {
            ListView view = find(activity, R.id.list_view);
            return view != null && view.getAdapter() instanceof NoticeAdapter ? view : null;
        });
        // the notice to all and the client's own, not the driver's
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convert view builds a fresh row from the adapter only to read its
        // subject; position 1 is expected to hold the card notice.
        TextView subject = list.getAdapter().getView(1, null, list).findViewById(R.id.txv_subject);
        assertEquals("Your card was added", subject.getText().toString());

        // Clicking that row must open the notice detail with its full content and sender.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TextView content = waitForView(activity, R.id.txt_content);
        assertEquals("Your Visa card ending in 4242 is now your default card.", content.getText().toString());
        assertEquals("VTC payments", ((TextView) find(activity, R.id.txv_sender)).getText().toString());
    }

    @Test
    public void contactMessageReachesTheServerAndALoggedInIdentityIsLocked() throws Exception {
        SideActivity activity = launch();
        selectMenu(activity, 16);
        EditText name = waitForView(activity, R.id.edt_your_name);
        // As a guest the name field is editable; after login the same field must stop being
        // focusable.
        assertTrue(name.isFocusable());
        type(activity, R.id.edt_your_name, "Paul Guest");
        type(activity, R.id.edt_your_email, "paul@example.org");
        type(activity, R.id.edt_subject, "Airport");
        type(activity, R.id.edt_message, "Do you go to Orly?");
        click(activity, R.id.btn_send);
        assertEquals("Thank you, your message has been sent.", waitForAlert(null));
        assertTrue(logged("MAIL contact from Paul Guest <paul@example.org>: Airport: Do you go to Orly?"));
        closeAlert();

        logIn(activity, "client@example.com", "client123");
        waitFor(() -> new BundleService(activity).isLoggedInUser());
        selectMenu(activity, 16);
        // After login the form is filled in from the account, so the wait holds until the name
        // field has text rather than reading it at once.
        EditText lockedName = waitFor(() -> {
            EditText view = find(activity, R.id.edt_your_name);
            return view != null && view.getText().length() > 0 ? view : null;
        });
        EditText lockedEmail = find(activity, R.id.edt_your_email);
        assertEquals("Claire Martin", lockedName.getText().toString());
        assertEquals("client@example.com", lockedEmail.getText().toString());
        assertFalse(lockedName.isFocusable());
        assertFalse(lockedEmail.isFocusable());
        type(activity, R.id.edt_subject, "Receipt");
        type(activity, R.id.edt_message, "Please send my receipt.");
        click(activity, R.id.btn_send);
        waitForAlert(null);
        assertTrue(logged("MAIL contact from Claire Martin <client@example.com>: Receipt: Please send my receipt."));
    }

    @Test
    public void contactWithoutAValidEmailOrMessageAndMailWithoutRecipientAreRefused() throws Exception {
        SideActivity activity = launch();
        selectMenu(activity, 16);
        type(activity, R.id.edt_your_name, "Ines Caron");
        // The address has no at sign and no message is typed, so the refusal names both
        // requirements.
        type(activity, R.id.edt_your_email, "ines.caron-at-example");
        click(activity, R.id.btn_send);
        String refused = waitForAlert(null);
        assertEquals("Error: A valid email and a message are required.", refused);
        closeAlert();

        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(14));
        // Item 17 is Share; its email button opens the mail form, and sending that form with no
        // recipient must be refused.
        selectMenu(activity, 17);
        click(activity, R.id.btn_email_sharing);
        click(activity, R.id.btn_send);
        // The contact refusal is passed so that this wait returns the new recipient error, not the
        // earlier alert.
        assertEquals("Error: A recipient is required.", waitForAlert(refused));
    }

    /** Grants INTERNET and creates the manifest's content providers, as Android does for an installed app. */
    @SuppressWarnings("unchecked")
    private static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Each provider is set up from the class name and authority in the package manager's
        // provider list, which is why the cast to ContentProvider is unchecked.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    @Test
    public void clientSharesTheAppEveryWay() throws Exception {
        startProviders();
        SideActivity activity = launch();
        logIn(activity, "client@example.com", "client123");
        waitFor(() -> menuIds(activity).contains(14));
        selectMenu(activity, 17);

        click(activity, R.id.btn_facebook_sharing);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // keySet forces the parcelled extras to unpack, so String.valueOf below lists their
        // contents rather than only a parcel size.
        facebook.getExtras().keySet();
        assertTrue(String.valueOf(facebook.getExtras()), String.valueOf(facebook.getExtras()).contains("https://www.example.com/vtc"));

        click(activity, R.id.btn_twitter_sharing);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The tweet text travels percent-encoded in the intent's data, so spaces appear as %20.
        assertTrue(tweet.getDataString(), tweet.getDataString().contains("I%20book%20my%20rides%20in%20Paris%20with%20VTC"));

        click(activity, R.id.btn_whatsapp_sharing);
        // With the messaging package absent, the button shows a toast and opens the store page;
        // installing a PackageInfo under that name through the shadow package manager then makes
        // the next tap target the app itself.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        click(activity, R.id.btn_whatsapp_sharing);
        Intent whatsAppIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsAppIntent.getPackage());
        assertEquals("Book your rides in Paris with VTC: https://www.example.com/vtc",
                whatsAppIntent.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.btn_sms_sharing);
        assertEquals("Claire Martin invites you to book your rides with VTC: https://www.example.com/vtc",
                shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

        click(activity, R.id.btn_email_sharing);
        assertEquals("Try VTC", ((TextView) waitForView(activity, R.id.edt_subject)).getText().toString());
        type(activity, R.id.edt_email, "friend@example.org");
        click(activity, R.id.btn_send);
        assertEquals("Your mail has been sent.", waitForAlert(null));
        assertTrue(logged("MAIL from client@example.com to friend@example.org: Try VTC: Hello, I book my rides"));
    }

    @Test
    public void smsShareOpensOnTheSmstoAddress() throws Exception {
        SideActivity activity = launch();
        selectMenu(activity, 17);
        click(activity, R.id.btn_sms_sharing);
        assertEquals("smsto:", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerFooterOpensTheTermsAndLegalPages() throws Exception {
        SideActivity activity = launch();
        TextView cgu = activity.findViewById(R.id.txv_cgu);
        // For a guest this footer link shows the cgu string; after a driver logs in the same view
        // is expected to switch to cgs.
        assertEquals(activity.getString(R.string.cgu), cgu.getText().toString());
        cgu.performClick();
        WebView terms = waitForView(activity, R.id.web_view);
        String termsUrl = shadowOf(terms).getLastLoadedUrl();
        // The page is then read over the network from the test server, so its body is checked, not
        // only the URL the web view was given.
        assertEquals("http://127.0.0.1:8480/pages/term_condition.html", termsUrl);
        assertTrue(fetch(termsUrl).contains("Terms and conditions"));

        activity.findViewById(R.id.txv_legal).performClick();
        // Opening the legal page puts a new web view in place, so the wait ignores the terms
        // instance and returns the new one.
        WebView legal = waitFor(() -> {
            WebView view = find(activity, R.id.web_view);
            return view != terms ? view : null;
        });
        assertTrue(fetch(shadowOf(legal).getLastLoadedUrl()).contains("Legal notice"));

        logIn(activity, "driver@example.com", "driver123");
        waitFor(() -> activity.getString(R.string.cgs).equals(cgu.getText().toString()));
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream and any I/O
     * error propagates to the test.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
