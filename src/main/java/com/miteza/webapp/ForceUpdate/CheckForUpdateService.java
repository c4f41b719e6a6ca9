package com.miteza.webapp.ForceUpdate;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.miteza.webapp.R;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the URL in the "checkURL" extra for the newest version, which answers
 * {"version_code": N, "url": "…"}, and broadcasts "com.example.UPDATE_AVAILABLE" with that url
 * when N is newer than this app's version_code.
 */
public class CheckForUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("checkURL")) {
            // The check runs on an AsyncTask because the network call may not run on the main
            // thread. onPostExecute then stops the service.
            new CheckUpdateTask().execute(intent.getStringExtra("checkURL"));
        } else {
            // Without a "checkURL" extra there is nothing to check, so the service ends at once.
            stopSelf();
        }
        // The service is not restarted after being killed, so a lost check waits for the next
        // start.
        return START_NOT_STICKY;
    }

    /**
     * Returns the update URL when the server offers a newer version, null otherwise.
     */
    private class CheckUpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();
                try (Response response = client.newCall(request).execute()) {
                    // Any failure ends in the catch and counts as "no update": no connection, a
                    // body that isn't JSON, or a missing key.
                    JSONObject update = new JSONObject(response.body().string());
                    // Strictly greater: a version_code equal to this app's, e.g. 1 against 1,
                    // offers nothing.
                    if (update.getInt("version_code") > getResources().getInteger(R.integer.version_code)) {
                        return update.getString("url");
                    }
                }
            } catch (Exception e) {
                Log.d("CheckForUpdate", "doInBackground: " + Log.getStackTraceString(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String updateUrl) {
            if (updateUrl != null) {
                Intent update = new Intent("com.example.UPDATE_AVAILABLE");
                update.putExtra("url", updateUrl);
                sendBroadcast(update);
            }
            // Stops in both outcomes, only after any broadcast has been sent.
            stopSelf();
        }
    }
}
