/*
 * Reports an app install. On each start that carries an "installedApp" extra, it appends the
 * WordPress app id resource, the Android ID, and the device brand and model to that URL as query
 * parameters. It then sends one GET request on a background AsyncTask and discards the reply. A
 * start without the extra stops the service instead.
 */
package com.miteza.webapp.CheckInstall;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.miteza.webapp.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Service that reports the app installation to the URL passed in the "installedApp" extra.
 */
public class CheckInstallService extends Service {
    /**
     * Set anew on every start; the query string is appended to this value in place.
     */
    private String url;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service, so binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and that case falls through to stopSelf.
        if (intent != null && intent.hasExtra("installedApp")) {
            url = intent.getStringExtra("installedApp");

            try {
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // Get package information from PackageManager
                String packageName = getPackageName();
                PackageManager packageManager = getPackageManager();
                // If this lookup throws, the query-string step is skipped, so url stays the bare
                // extra and is still requested below.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                String appVersionName = packageInfo.versionName;
                int appVersionCode = packageInfo.versionCode;

                String phoneType = Build.BRAND;
                String phoneModel = Build.MODEL;

                int wordpressAppId = getResources().getInteger(R.integer.wordpress_app_id);

                // Build tracking URL with device parameters
                url += "?app_wp_id=" + wordpressAppId
                        + "&application_id=" + androidId
                        + "&phone_type=" + phoneType
                        + "&phone_model=" + phoneModel;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Runs on both paths, including after the catch, and keeps the network call off the
            // main thread.
            new FetchDataTask().execute(url);
        } else {
            stopSelf();
        }

        return START_STICKY;
    }

    private class FetchDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();
                // Closing releases the response without reading its body, so the reply content is
                // ignored.
                client.newCall(request).execute().close();
            } catch (Exception e) {
                Log.d("TAGURL", "doInBackground: " + Log.getStackTraceString(e));
            }
            return null;
        }
    }
}
