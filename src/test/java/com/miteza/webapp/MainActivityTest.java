/*
 * Builds MainActivity under Robolectric for each case and checks what it starts and loads. Helpers
 * drain the application's record of started activities and pick one out by component. setOnline
 * swaps the connectivity manager's active network so the offline path can be driven. Each test
 * then builds the screen the app asked for (splash, intro or no-internet), presses its buttons or
 * back, and checks the WebView's last loaded URL, the result handed back or the dialog shown.
 */
package com.miteza.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.miteza.webapp.Exit.CustomDialogExitClass;
import com.miteza.webapp.Intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screens: start, splash, intro, no internet, deep links, notification permission, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create through visible, so onCreate's page load and the screens it starts have
     * already happened when this returns.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so one call empties the record and
     * later calls see only newer starts.
     */
    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    /**
     * Returns the first started intent aimed at activity, or null. It drains every recorded start,
     * so a second lookup for the same start finds nothing.
     */
    private Intent started(Class<?> activity) {
        for (Intent intent : startedActivities()) {
            if (new ComponentName(app, activity).equals(intent.getComponent())) {
                return intent;
            }
        }
        return null;
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info means no active network, so the app sees itself offline; the
        // connected Wi-Fi info makes it online.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void launcherOpensSite() {
        // Takes the manifest's launcher entry instead of building an intent, so the assertion also
        // checks that the manifest points at MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.miteza.webapp");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = start(launch);
        WebView webView = activity.theWebPage;
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page reaches the app through the JavaScript object named ajaxHandler.
        assertTrue(shadow.getJavascriptInterface("ajaxHandler") instanceof AjaxHandler);
        assertTrue(shadow.getWebViewClient() instanceof CustomWebView);
        assertTrue(shadow.getWebChromeClient() instanceof MyWebChromeClient);
        assertEquals(activity.getString(R.string.site_url), shadow.getLastLoadedUrl());
    }

    @Test
    public void splashShowsUntilSplashTimeOrFirstPage() {
        MainActivity activity = start(new Intent());
        Intent splashIntent = started(SplashScreenActivity.class);
        assertNotNull(splashIntent);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        ImageView image = splash.findViewById(R.id.splash_images);
        assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Back is swallowed while the splash shows, so the splash is still not finishing
        // afterwards.
        splash.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(splash.isFinishing());
        // Advancing the looper by the activity's splash length runs the posted close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.SPLASH_DISPLAY_LENGTH));
        assertTrue(splash.isFinishing());

        // 999000: the splash waits for the first page
        activity = start(new Intent());
        // A second start in the same test starts a new splash, built here from that start's
        // intent.
        splash = Robolectric.buildActivity(SplashScreenActivity.class, started(SplashScreenActivity.class)).setup().get();
        activity.SPLASH_DISPLAY_LENGTH = 999000;
        // onPageFinished is called by hand on the client that MainActivity set, as if the WebView
        // had finished the site page.
        shadowOf(activity.theWebPage).getWebViewClient().onPageFinished(activity.theWebPage, activity.getString(R.string.site_url));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introIsShownOnFirstLaunchOnly() {
        start(new Intent());
        // The first start records the intro, because the flag is still false in the fresh test
        // application.
        Intent intro = started(IntroActivity.class);
        assertNotNull(intro);
        // Building IntroActivity stores the shown flag, so the second start below finds it set and
        // starts no intro.
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        WebView introPage = introActivity.findViewById(R.id.webView);
        assertEquals(app.getString(R.string.intro_url), shadowOf(introPage).getLastLoadedUrl());

        start(new Intent());
        assertNull(started(IntroActivity.class));
    }

    @Test
    public void offlineStartOpensNoInternetUntilOnline() {
        // Set before start, so MainActivity's first connectivity check sees no network and loads
        // nothing.
        setOnline(false);
        MainActivity activity = start(new Intent());
        assertNull(shadowOf(activity.theWebPage).getLastLoadedUrl());
        ShadowActivity.IntentForResult forResult;
        // Other screens may be started for a result first, so the loop pops entries until the
        // no-internet intent comes up.
        do {
            forResult = shadowOf(activity).getNextStartedActivityForResult();
        } while (!new ComponentName(app, NoInternetActivity.class).equals(forResult.intent.getComponent()));

        NoInternetActivity noInternet = Robolectric.buildActivity(NoInternetActivity.class, forResult.intent).setup().get();
        // Back is pressed here; the isFinishing check below shows it did not close the screen.
        noInternet.getOnBackPressedDispatcher().onBackPressed();
        Button retry = noInternet.findViewById(R.id.no_internet_btn);
        retry.performClick();
        // While still offline, retry only shows the no_internet toast and keeps the screen open.
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(noInternet.isFinishing());

        setOnline(true);
        retry.performClick();
        assertTrue(noInternet.isFinishing());
        // Once online, retry finishes with RESULT_OK and internet_data set to 1, which is the
        // result MainActivity reads.
        assertEquals(Activity.RESULT_OK, shadowOf(noInternet).getResultCode());
        Intent result = shadowOf(noInternet).getResultIntent();
        assertEquals(1, result.getIntExtra("internet_data", 0));

        // Handing that result back makes MainActivity load site_url, which it skipped while
        // offline.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.site_url), shadowOf(activity.theWebPage).getLastLoadedUrl());
        // the site is loaded once only
        activity.theWebPage.loadUrl("http://localhost:8090/other");
        // A second identical result must leave the other page in place, so the site is not loaded
        // again.
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertEquals("http://localhost:8090/other", shadowOf(activity.theWebPage).getLastLoadedUrl());
    }

    @Test
    public void deepLinksOpenSitePagesOnly() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://localhost/p"));
        // resolveActivity checks that the manifest's intent filters route the webapp scheme to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("https://localhost/p", shadowOf(start(link).theWebPage).getLastLoadedUrl());

        link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.localhost/p"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // An https link on the www host is loaded unchanged.
        assertEquals("https://www.localhost/p", shadowOf(start(link).theWebPage).getLastLoadedUrl());

        String siteUrl = app.getString(R.string.site_url);
        // A link to another host, a link with another scheme, and a url extra pointing elsewhere
        // all fall back to site_url.
        assertEquals(siteUrl, shadowOf(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/p"))).theWebPage).getLastLoadedUrl());
        assertEquals(siteUrl, shadowOf(start(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://localhost/p"))).theWebPage).getLastLoadedUrl());
        assertEquals(siteUrl, shadowOf(start(new Intent().putExtra("url", "https://example.org/p")).theWebPage).getLastLoadedUrl());

        // a site page in the "url" extra opens without the splash, also when the splash waits for the page
        startedActivities();
        // The static splash reference is cleared so that this start begins with no splash left
        // from earlier starts.
        SplashScreenActivity.splashActivity = null;
        MainActivity activity = start(new Intent().putExtra("url", "http://localhost:8090/news"));
        assertEquals("http://localhost:8090/news", shadowOf(activity.theWebPage).getLastLoadedUrl());
        assertNull(started(SplashScreenActivity.class));
        activity.SPLASH_DISPLAY_LENGTH = 999000;
        // No assertion follows; the call only has to finish a page with no splash started.
        shadowOf(activity.theWebPage).getWebViewClient().onPageFinished(activity.theWebPage, "http://localhost:8090/news");

        // a link that comes while the app runs opens in the same page
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // newIntent delivers the link to the running activity. It loads the link in its existing
        // WebView, rewritten from webapp to https.
        running.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://localhost/q")));
        assertEquals("https://localhost/q", shadowOf(running.get().theWebPage).getLastLoadedUrl());
    }

    @Test
    public void notificationPermissionIsRequestedUntilGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(start(new Intent())).getLastRequestedPermission();
        // 1234 is Permissions.NOTIFICATION_REQUEST_CODE, and the first permission requested is
        // POST_NOTIFICATIONS.
        assertEquals(1234, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once the permission is granted, a new activity makes no request, because Permissions
        // checks the grant first.
        assertNull(shadowOf(start(new Intent())).getLastRequestedPermission());
    }

    @Test
    public void backGoesBackThenAsksBeforeExit() {
        MainActivity activity = start(new Intent());
        ShadowWebView webView = shadowOf(activity.theWebPage);
        // With history, back steps the WebView back once instead of asking to exit.
        webView.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        webView.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Without history, back shows the exit dialog, whose yes and no fields are its buttons.
        CustomDialogExitClass dialog = (CustomDialogExitClass) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // is_default_language=0: Persian texts
        assertEquals("بله", dialog.yes.getText().toString());
        dialog.no.performClick();
        assertFalse(dialog.isShowing());
        // The no button closes the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ((CustomDialogExitClass) ShadowDialog.getLatestDialog()).yes.performClick();
        // The yes button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
