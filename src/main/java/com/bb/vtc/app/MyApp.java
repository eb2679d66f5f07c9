/*
 * Application class that runs one-time app setup when the process starts. attachBaseContext
 * installs MultiDex first, and onCreate then runs the setup steps in a fixed order: it logs the
 * signing-certificate hashes, initializes AccountKit only when Configuration enables passwordless
 * login, starts a background network time sync, configures the global ImageLoader, sends or
 * fetches the push token, starts the location service, and finally requests the server config. The
 * push token and the config reply are both persisted through BundleService, which the token and
 * config steps share. onTerminate clears the logged-in state and unregisters the push receiver.
 */
package com.bb.vtc.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;

import com.bb.corelib.handler.IServiceResultHandler;
import com.bb.corelib.service.ServiceResult;
import com.bb.corelib.util.DateUtil;
import com.bb.corelib.util.JSONUtil;
import com.bb.corelib.util.LogUtil;
import com.bb.corelib.util.StringUtil;
import com.bb.corelib.util.WakeLocker;
import com.bb.vtc.service.BundleService;
import com.bb.vtc.service.DataService;
import com.bb.vtc.service.LocationService;
import com.bb.vtc.service.NetworkService;
import com.bb.vtc.util.Configuration;
import com.facebook.accountkit.AccountKit;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.instacart.library.truetime.TrueTimeRx;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONObject;

public class MyApp extends MultiDexApplication {

    /**
     * On each broadcast it only acquires a wake lock through WakeLocker and releases it straight
     * away; it does no other work.
     */
    private final BroadcastReceiver handleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            WakeLocker.acquire(getApplicationContext());

            WakeLocker.release();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.d(getClass(), "On create");

        // The context argument is not used by the method; it reads the package manager of this
        // Application.
        printHashKey(getApplicationContext());

        // When passwordless login is disabled, AccountKit is never initialized in this process.
        if(Configuration.getInstance(getApplicationContext()).passwordLessEnabled()) {
            AccountKit.initialize(getApplicationContext());
        }

        // Only starts the sync; the subscription runs on an IO thread, so onCreate does not wait
        // for the network.
        synchronizeTime();

        setupImageLoader();

        setupPushNotification();
        setupLocationService();

        // Runs last and completes asynchronously, so the saved config and time shift may arrive
        // after other components have started.
        loadConfig();
    }

    // print Hash Key of the signing certificates
    private void printHashKey(Context pContext) {
        try {
            // GET_SIGNATURES fills info.signatures, which gives one hash per signing certificate.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the standard Java algorithm alias for SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a line break at the end of the encoded text.
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("MyApp", "printHashKey() Hash Key: " + hashKey);
            }
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("MyApp", "printHashKey()", e);
        }
        catch (Exception e) {
            // Any other failure, such as the package lookup failing, is only logged so that app
            // startup continues.
            Log.e("MyApp", "printHashKey()", e);
        }
    }

    private void synchronizeTime() {
        // Both callbacks only log at verbose level, so a failed time sync does not affect the rest
        // of startup.
        TrueTimeRx.build()
                .initializeRx("time.google.com")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Date>() {
                    @Override
                    public void accept(@NonNull Date date) throws Exception {
                        Log.v("MyApp", "TrueTime was initialized and we have a time: " + date);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.v("MyApp", "TrueTime was not initialized and we have error : " + throwable.getLocalizedMessage());
                    }
                });
    }

    private void loadConfig() {
        NetworkService service = new NetworkService(getApplicationContext());
        service.loadConfig(new IServiceResultHandler() {
            @Override
            public void onReceiveResult(ServiceResult serviceResult) {
                // On an error reply nothing is written, so any previously saved config and time
                // shift stay in effect.
                if(!serviceResult.containsError()) {
                    JSONObject json = (JSONObject) serviceResult.getData();
                    BundleService bundleService = new BundleService(getApplicationContext());
                    bundleService.saveConfig(json);

                    // The server sends its clock as a "yyyy-MM-dd HH:mm:ss" string under
                    // "current_time".
                    Date serverCurrentTime = DateUtil.parseDate(JSONUtil.getString(json, "current_time"), "yyyy-MM-dd HH:mm:ss");
                    Date appCurrentTime = new Date();

                    // The shift is the device clock minus the server clock, in whole seconds, and
                    // is positive when the device runs ahead. For example, a device at 12:00:05
                    // and a server at 12:00:00 give 5000 ms / 1000 = 5. Integer division truncates
                    // toward zero, so 1999 ms becomes 1.
                    long timeShift = (appCurrentTime.getTime() - serverCurrentTime.getTime()) / 1000L;
                    bundleService.saveTimeShift(timeShift);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // This must happen in attachBaseContext so that classes in secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        LogUtil.d(getClass(), "On terminate");

        LogUtil.d(getClass(), "Clear logged in");
        DataService.clearLoggedIn(getApplicationContext());

        // Both calls share one try block, so if unregisterReceiver throws, GCMRegistrar.onDestroy
        // is skipped and the error is only logged.
        try {
            unregisterReceiver(handleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        }
        catch (Exception e) {
            LogUtil.d(getClass(), "Unregister receiver error: " + e.getMessage());
        }

        super.onTerminate();
    }

    private void setupLocationService() {
        Intent service = new Intent(getApplicationContext(), LocationService.class);
        // Above N_MR1 means API 26 or later, where apps are limited in starting background
        // services. A service started this way must call startForeground shortly after it starts.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            startForegroundService(service);
        }
        else {
            startService(service);
        }
    }

    private void setupPushNotification() {
        BundleService bundleService = new BundleService(getApplicationContext());
        // A stored token is reused first; Firebase is queried only when nothing has been saved
        // yet.
        String deviceToken = bundleService.loadDeviceToken();

        if (!StringUtil.isNullOrEmpty(deviceToken)) {
            sendDeviceToken(deviceToken);
        } else {
            try {
                // getToken can return null if Firebase has not generated a token yet; the null
                // check below then skips saving and sending.
                deviceToken = FirebaseInstanceId.getInstance().getToken();

                Log.d("MyApp", "Refreshed token: " + deviceToken);


                if (!StringUtil.isNullOrEmpty(deviceToken)) {
                    bundleService.saveDeviceToken(deviceToken);
                    sendDeviceToken(deviceToken);
                }
            }
            catch(Exception e) {
                // Failures are only printed, so startup continues without a token.
                e.printStackTrace();
            }
        }
    }

    private void sendDeviceToken(final String deviceToken) {
        BundleService bundleService = new BundleService(getApplicationContext());
        // The token is only registered for a logged-in user; in any other case this call does
        // nothing.
        if(bundleService.isLoggedInUser() && !StringUtil.isNullOrEmpty(deviceToken)) {
            NetworkService service = new NetworkService(getApplicationContext());
            // The call passes a null result handler, so the server's reply is not processed here.
            service.registerDeviceToken(null);
        }
    }

    private void setupImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The thread priority is Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3. WeakMemoryCache
        // lets the garbage collector reclaim cached bitmaps. The disk cache is capped at 100 *
        // 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024)
                .build();
        // The ImageLoader singleton must be initialized like this before any component uses it to
        // load images.
        ImageLoader.getInstance().init(config);
    }
}
