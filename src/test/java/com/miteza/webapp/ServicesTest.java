/*
 * Runs the two network services against a MockWebServer. The install service must request its path
 * with the app and device fields as query parameters. The update check must send its broadcast,
 * and MainActivity must show ForceUpdate, only for a newer version_code. checkForUpdate queues one
 * answer, starts the service, waits for the request, then pumps the main looper until the service
 * stops itself, because the task's result comes back on the main thread. The server is shut down
 * after each test.
 */
package com.miteza.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.miteza.webapp.CheckInstall.CheckInstallService;
import com.miteza.webapp.ForceUpdate.CheckForUpdateService;
import com.miteza.webapp.ForceUpdate.ForceUpdate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Install report and forced update against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own server and
     * queued answers do not carry over.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void installIsReported() throws Exception {
        Intent intent = new Intent(app, CheckInstallService.class).putExtra("installedApp", server.url("/installed").toString());
        Robolectric.buildService(CheckInstallService.class, intent).create().startCommand(0, 1);
        // takeRequest waits up to 10 seconds and returns null on timeout, so a missing report
        // fails on the next line.
        RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/installed", report.getRequestUrl().encodedPath());
        // app_wp_id carries the wordpress_app_id integer resource as text.
        assertEquals(String.valueOf(app.getResources().getInteger(R.integer.wordpress_app_id)), report.getRequestUrl().queryParameter("app_wp_id"));
        assertEquals(android.os.Build.BRAND, report.getRequestUrl().queryParameter("phone_type"));
        assertEquals(android.os.Build.MODEL, report.getRequestUrl().queryParameter("phone_model"));
        // Only the presence of application_id is checked, not its value.
        assertTrue(report.getRequestUrl().queryParameterNames().contains("application_id"));
    }

    /** Runs the update check against the server's answer, with MainActivity resumed, until the service stops. */
    private MainActivity checkForUpdate(String answer) throws Exception {
        // The activity is built first, so its receiver for the update broadcast is registered
        // before the broadcast is sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        server.enqueue(new MockResponse().setBody(answer));
        Intent intent = new Intent(app, CheckForUpdateService.class).putExtra("checkURL", server.url("/version").toString());
        Service service = Robolectric.buildService(CheckForUpdateService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        // Up to 100 rounds of 50 ms, about five seconds in all. Each idle runs onPostExecute once
        // the background request has posted it.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A last idle delivers the broadcast to MainActivity's receiver, which shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        String apk = "http://localhost/app-2.apk";
        MainActivity activity = checkForUpdate("{\"version_code\": 2, \"url\": \"" + apk + "\"}");
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.UPDATE_AVAILABLE", broadcast.getAction());
        assertEquals(apk, broadcast.getStringExtra("url"));
        // other apps can't send it
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(receiver -> receiver.intentFilter.hasAction(broadcast.getAction())
                && receiver.flags == Context.RECEIVER_NOT_EXPORTED));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // MainActivity's receiver reacts to the broadcast by showing ForceUpdate for its url.
        assertTrue(dialog instanceof ForceUpdate && dialog.isShowing());
        dialog.findViewById(R.id.btn_yes).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        // Other starts, such as the splash, come earlier, so the loop skips ahead to the view
        // intent the yes button made.
        while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(app).getNextStartedActivity();
        }
        // The browser intent opens the apk url taken from the server's answer.
        assertEquals(Uri.parse(apk), browser.getData());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionOrBadAnswerShowsNothing() throws Exception {
        // For this test to pass, a version_code of 1 must not be newer than
        // R.integer.version_code, while the 2 above must be newer.
        checkForUpdate("{\"version_code\": 1, \"url\": \"http://localhost/app-1.apk\"}");
        // An HTML body makes JSONObject throw. The task logs the error, returns null and only
        // stops itself.
        checkForUpdate("<html>Not found</html>");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
