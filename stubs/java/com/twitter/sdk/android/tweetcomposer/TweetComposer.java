// Stand-in for Twitter Kit's TweetComposer: the members this app calls. show() hands the text to
// the Twitter app, or opens Twitter's web intent page with it when the app is not installed.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=";

    private TweetComposer() {
    }

    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage(TWITTER_PACKAGE);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT_URL + Uri.encode(text)));
            }
            context.startActivity(intent);
        }
    }
}
