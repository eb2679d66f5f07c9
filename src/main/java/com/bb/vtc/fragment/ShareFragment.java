/*
 * Shows a row of share buttons, each sending preloaded text or a link through a different channel:
 * Facebook, Twitter, WhatsApp, SMS or an in-app mail dialog. onCreateView only wires the
 * listeners. onActivityCreated then calls setupContent, which fills the content fields from
 * BundleService share data and the logged-in user's profile. The listeners read those fields when
 * clicked, so the fields stay null until setupContent has run.
 */
package com.bb.vtc.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bb.corelib.util.JSONUtil;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import org.json.JSONObject;

public class ShareFragment extends com.bb.corelib.fragment.v4.BaseFragment {
    private Button btnFacebookSharing;
    private Button btnTwitterSharing;
    private Button btnEmailSharing;
    private Button btnSMSSharing;
    private Button btnWhatsAppSharing;

    /**
     * URL string that is parsed into the Facebook link content; it comes from the "link" key of
     * the facebook share data.
     */
    private String facebookContentLink;
    /**
     * Tweet text, taken from the "tweet" key of the twitter share data.
     */
    private String tweeterContent;

    private String whatsAppContent;
    /**
     * SMS body after the user's full name has been put into the template's placeholder.
     */
    private String smsContent;
    /**
     * Subject and body handed to SendMailFragment when the email button is clicked.
     */
    private String emailSubject;
    private String emailContent;
    private String facebookKey;

    public void onStart() {
        super.onStart();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout goes into the inherited view field, which is both returned and
        // searched for the buttons.
        view = inflater.inflate(R.layout.fragment_share, container, false);

        btnFacebookSharing = view.findViewById(R.id.btn_facebook_sharing);

        btnTwitterSharing = view.findViewById(R.id.btn_twitter_sharing);


        btnEmailSharing = view.findViewById(R.id.btn_email_sharing);


        btnSMSSharing = view.findViewById(R.id.btn_sms_sharing);

        btnWhatsAppSharing = view.findViewById(R.id.btn_whatsapp_sharing);

        btnFacebookSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // AUTOMATIC mode lets the Facebook SDK choose how to show the share dialog for the
                // stored link.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(facebookContentLink)).build();
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC)
                ;
            }
        });

        btnTwitterSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The composer opens with the tweet text already filled in; the user still has to
                 // post it.
                 TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                        .text(tweeterContent);

                builder.show();
            }
        });


        btnWhatsAppSharing = view.findViewById(R.id.btn_whatsapp_sharing);

        btnWhatsAppSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text ACTION_SEND intent; it is only pinned to WhatsApp once the
                // package is found.
                Intent whatsAppIntent = new Intent();
                PackageManager packageManager = activity.getPackageManager();
                String appPackageName = "com.whatsapp";
                whatsAppIntent.setAction(Intent.ACTION_SEND);
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, whatsAppContent);
                whatsAppIntent.setType("text/plain");
                // The package lookup doubles as an install check; only when it succeeds is
                // setPackage called, so the share goes straight to WhatsApp and skips the chooser.
                try {
                    // Throws NameNotFoundException when WhatsApp is not installed
                    packageManager.getPackageInfo(appPackageName, PackageManager.GET_META_DATA);
                    whatsAppIntent.setPackage(appPackageName);
                    startActivity(whatsAppIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(activity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                    try {
                        // On a missing install, the market: scheme opens the store app's listing;
                        // if no app handles that scheme, ActivityNotFoundException leads to the
                        // web listing URL instead.
                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                }
            }
        });

        btnSMSSharing = view.findViewById(R.id.btn_sms_sharing);

        btnSMSSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_VIEW on a bare "smsto:" opens a messaging app with no recipient and the
                // body prefilled through the "sms_body" extra; any exception becomes a toast.
                try {
                    Intent intentSms = new Intent(Intent.ACTION_VIEW);
                    intentSms.setData(Uri.parse("smsto:"));
                    intentSms.putExtra("sms_body", smsContent);
                    startActivity(intentSms);
                } catch (Exception e) {
                    Toast.makeText(getContext(),
                            "SMS failed, please try again later!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnEmailSharing = view.findViewById(R.id.btn_email_sharing);

        // Inside the anonymous listener, this refers to the listener, so the fragment is captured
        // here to pass as handler owner and target.
        final ShareFragment fragment = this;
        btnEmailSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mail screen as a dialog fragment. It shares this fragment's
                // dialogActivityHandler and takes this fragment as target with request code 4, so
                // it can report back.
                SendMailFragment sendMailfragment = new SendMailFragment();
                sendMailfragment.setDialogActivityHandler(fragment.dialogActivityHandler);
                sendMailfragment.setParam(emailSubject,emailContent);
                sendMailfragment.setTargetFragment(fragment, 4);
                addFragmentOnDialog(sendMailfragment);
            }
        });
        return view;
    }

    /**
     * Loads each channel's share data from BundleService and copies the needed keys into the
     * fields the click handlers read. Call it before any share button is used.
     */
    public void setupContent() {
        BundleService bundleService = new BundleService(getContext());

        bundleService.loadShareData("YOUR_FACEBOOK_APP_ID");
        JSONObject facebookObj = bundleService.loadShareData("facebook");
        bundleService.loadShareData("twitter");
        JSONObject whatsAppObj =  bundleService.loadShareData("whatsapp");
        JSONObject twitterObj =  bundleService.loadShareData("twitter");
        JSONObject smsObj = bundleService.loadShareData("sms");
        JSONObject emailObject = bundleService.loadShareData("email");

        facebookContentLink =  JSONUtil.getString(facebookObj,"link");

        tweeterContent =  JSONUtil.getString(twitterObj,"tweet");

        whatsAppContent = JSONUtil.getString(whatsAppObj,"content");

        // The user's full name is first_name, a space, then last_name, for example "Ann" and "Lee"
        // give "Ann Lee".
        JSONObject profile = JSONUtil.getJSONObject(bundleService.loadLoggedInUser(),"profile");
        String firstName = JSONUtil.getString(profile,"first_name");
        String lastName = JSONUtil.getString(profile,"last_name");

        String name = firstName + " " + lastName;

        String tmpContent = JSONUtil.getString(smsObj,"content");
        // Templates use "%@" as a placeholder. Turning it into "%s" lets String.format fill in the
        // name, so "Invited by %@" becomes "Invited by Ann Lee". Only one argument is passed, so a
        // template with two placeholders throws MissingFormatArgumentException.
        tmpContent = tmpContent.replace("%@","%s");
        smsContent =  String.format(tmpContent,name);


        emailSubject =  JSONUtil.getString(emailObject,"subject");
        emailContent  =  JSONUtil.getString(emailObject, "content");
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The toolbar is set first, then the content fields are filled once the activity exists.
        updateToolbar();
        setupContent();
    }

    @Override
    public  void updateToolbar() {
        // The activity can be null while detached, so the right toolbar button is hidden only when
        // both it and the activity exist.
        if(activity != null) {
            ImageButton rightButton = activity.findViewById(R.id.btn_toolbar_right);
            if (rightButton != null) {
                rightButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
