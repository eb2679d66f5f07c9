/*
 * Full-screen splash that asks NetworkService for the remote config and then opens SideActivity.
 * When the result has no error, its data is cast to a JSONObject and saved through BundleService.
 * A failed load is not saved but does not stop navigation. Moving on happens only inside the
 * result callback, so the splash stays until loadConfig answers.
 */
package com.bb.vtc.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.vtc.R;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.NetworkService;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set on the window before the content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        NetworkService newtworkService = new NetworkService(this.getApplicationContext());
        newtworkService.loadConfig(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                if (serviceResult.containsNoError()) {
                    JSONObject confObj = (JSONObject) serviceResult.getData();
                    BundleService bundleService = new BundleService(getApplicationContext());
                    bundleService.saveConfig(confObj);
                }

                // Moves on unless a media player exists and is still playing. In that one case
                // toNextScreen is not called from here.
                if ((mediaPlayer != null && !mediaPlayer.isPlaying()) || mediaPlayer == null) {
                    toNextScreen();
                }
            }
        });
    }

    protected void toNextScreen() {
        Intent intent = new Intent(this, SideActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in SideActivity does not
        // return to it.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
