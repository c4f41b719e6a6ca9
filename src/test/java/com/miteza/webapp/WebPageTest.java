/*
 * Drives MainActivity's WebView clients by calling their callbacks directly and reads the results
 * from Robolectric shadows. The WebViewClient routes links and decorates pages. The
 * WebChromeClient handles file choosers, location prompts, full-screen video and new windows. The
 * download listener hands files to DownloadManager. startApp builds a fresh activity for every
 * test and drops the screens it started, so each test's checks on started intents see only what
 * its own calls started. Timed work runs through idle, which advances the main looper.
 */
package com.miteza.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the page does through the clients that MainActivity sets on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The tests expect the first page load to be this address, so it has to match the site_url
     * resource.
     */
    private static final String SITE = "http://localhost:8090/";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView page;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        webView = activity.theWebPage;
        page = shadowOf(webView);
        client = page.getWebViewClient();
        chrome = page.getWebChromeClient();
        // Each call removes one recorded start, so the empty loop ends once none is left.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the splash, intro and permission screens
        }
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Asserts the client takes the link itself by returning true. Then returns the intent it
     * started, or null when it started none.
     */
    private Intent route(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks that a custom-tab intent targets the browser package and the /redirect path. Then
     * Base64-decodes the url query parameter back into the original link.
     */
    private static String redirectedLink(Intent customTab) {
        assertEquals("com.android.chrome", customTab.getPackage());
        Uri redirect = customTab.getData();
        assertEquals("/redirect", redirect.getPath());
        return new String(Base64.decode(redirect.getQueryParameter("url"), Base64.DEFAULT));
    }

    @Test
    public void linksGoToTheirApps() {
        // A tel link becomes ACTION_DIAL with the same data. The sms, mailto and two messaging-app
        // links become ACTION_VIEW with their URL unchanged.
        Intent dial = route("tel:+981234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+981234", dial.getDataString());
        for (String url : new String[]{"sms:+981234", "mailto:a@localhost", "https://api.whatsapp.com/send?phone=1", "https://t.me/channel"}) {
            Intent view = route(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // A data URL is taken by the client but starts nothing.
        assertNull(route("data:text/plain,hi"));

        String seal = "https://trustseal.enamad.ir/?id=~a";
        // The seal link goes through the redirect page in a custom tab, and the WebView stays on
        // SITE.
        assertEquals(seal, redirectedLink(route(seal)));
        assertEquals(SITE, page.getLastLoadedUrl());

        // a payment link opens in a custom tab and the WebView steps back one entry
        page.pushEntryToHistory(SITE + "shop");
        page.pushEntryToHistory(SITE + "cart");
        String payment = "https://localhost:8090/payment/?order=~a";
        // History is SITE, shop, cart. After the payment link the last loaded URL is shop.
        assertEquals(payment, redirectedLink(route(payment)));
        assertEquals(SITE + "shop", page.getLastLoadedUrl());

        // other links load in the WebView behind the loading overlay
        webView.setVisibility(View.VISIBLE);
        // A site link also returns true and starts no activity; it is loaded into the WebView
        // itself.
        assertNull(route(SITE + "shop"));
        assertEquals(SITE + "shop", page.getLastLoadedUrl());
        // After 300 ms the WebView is hidden and the loading view is shown.
        idle(300);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.loading.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, following a link starts NoInternetActivity for a result instead
        // of loading the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.shouldOverrideUrlLoading(webView, SITE + "offline");
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NoInternetActivity.class.getName(), forResult.intent.getComponent().getClassName());
    }

    @Test
    public void paymentPagesReturnToTheSite() throws Exception {
        // a zibal gateway page opens in a browser and the WebView returns to the page before it
        webView.loadUrl("https://gateway.zibal.io/start/1");
        // A gateway page that starts loading is opened in a browser intent, and the WebView goes
        // back to SITE.
        client.onPageStarted(webView, "https://gateway.zibal.io/start/1", null);
        assertEquals("https://gateway.zibal.io/start/1", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(SITE, page.getLastLoadedUrl());
        page.pushEntryToHistory(SITE + "shop");
        page.pushEntryToHistory(SITE + "checkout");
        // With shop and checkout in history, a second gateway page returns the WebView to shop.
        client.onPageStarted(webView, "https://gateway.zibal.io/start/2", null);
        // Drops the browser intent for the second gateway page.
        shadowOf(app).getNextStartedActivity();
        assertEquals(SITE + "shop", page.getLastLoadedUrl());

        // an order-pay page is remembered and reopened in a browser when shaparak comes up, and
        // the WebView steps two entries back
        String orderPay = SITE + "checkout/order-pay/12/";
        // onPageFinished on an order-pay page is what makes the client remember it.
        client.onPageFinished(webView, orderPay);
        page.pushEntryToHistory(orderPay);
        // History is now SITE, shop, checkout, order-pay, so two steps back when the bank page
        // starts leaves the WebView on shop.
        client.onPageStarted(webView, "https://bpm.shaparak.ir/pgwchannel/start", null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(orderPay, browser.getDataString());
        assertEquals(SITE + "shop", page.getLastLoadedUrl());

        // the Ajax bridge remembers the payment URL of a checkout answer and ignores other text
        AjaxHandler bridge = (AjaxHandler) page.getJavascriptInterface("ajaxHandler");
        // A checkout answer whose result is success stores its redirect as the activity's previous
        // URL.
        bridge.ajaxResponse("{\"result\":\"success\",\"redirect\":\"" + SITE + "checkout/order-pay/13/\"}");
        assertEquals(SITE + "checkout/order-pay/13/", activity.getPrevUrl());
        // Text that isn't JSON leaves the stored URL unchanged.
        bridge.ajaxResponse("<html>not json</html>");
        assertEquals(SITE + "checkout/order-pay/13/", activity.getPrevUrl());

        // the bridge runs on a thread of the WebView's; the tab styles still reach the page
        idle(1000);
        webView.loadUrl(SITE);
        // join waits for the bridge call to end, so the idle below can run whatever the call
        // posted.
        Thread bridgeThread = new Thread(() -> bridge.ajaxResponse("{}"));
        bridgeThread.start();
        bridgeThread.join();
        // Running what the bridge posted injects the tab stylesheet link into the page.
        idle(10);
        assertTrue(page.getLastLoadedUrl().contains("href=\"" + app.getString(R.string.tab_url) + "\""));
    }

    @Test
    public void pagesAreDecoratedAndShown() {
        // onPageStarted schedules the injection. After a second, the last loaded URL is the
        // javascript: URL that adds css_address and js_address.
        client.onPageStarted(webView, SITE + "shop", null);
        idle(1000);
        String injected = page.getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript:"));
        assertTrue(injected.contains("href=\"" + app.getString(R.string.css_address) + "\""));
        assertTrue(injected.contains("script.src = \"" + app.getString(R.string.js_address) + "\""));

        // onPageFinished injects the Ajax hook at once; the tab styles and the visibility changes
        // follow after a delay.
        client.onPageFinished(webView, SITE + "shop");
        // the Ajax hook hands the response to the bridge
        assertTrue(page.getLastLoadedUrl().contains("ajaxHandler.ajaxResponse(request.responseText)"));
        // 300 ms later the tab styles have been added, the WebView and the refresh layout are
        // shown, and the loading view is hidden.
        idle(300);
        assertTrue(page.getLastLoadedUrl().contains("href=\"" + app.getString(R.string.tab_url) + "\""));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.mySwipeRefreshLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.loading.getVisibility());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        SwipeRefreshLayout swipe = activity.mySwipeRefreshLayout;
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener field; this test depends on that field's name in the library.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int reloads = page.getReloadInvocations();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // One refresh reloads the page exactly once.
        assertEquals(reloads + 1, page.getReloadInvocations());
        swipe.setRefreshing(true);
        // Finishing a page turns the refresh spinner off.
        client.onPageFinished(webView, SITE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void fileChooserHandsBackTheChosenFiles() {
        List<Uri[]> answers = new ArrayList<>();
        // Minimal params for picking several files of any type. createIntent returns the
        // GET_CONTENT intent for the client to start.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri one = Uri.parse("content://files/1");
        Uri two = Uri.parse("content://files/2");

        // Returning true tells the WebView the app will answer the callback. The chooser goes out
        // with REQUEST_SELECT_FILE.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.REQUEST_SELECT_FILE, chooser.requestCode);
        // A single file in the intent's data reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(one));

        chrome.onShowFileChooser(webView, answers::add, params);
        ClipData clip = ClipData.newRawUri("files", one);
        clip.addItem(new ClipData.Item(two));
        Intent several = new Intent();
        several.setClipData(clip);
        // Several files arrive as ClipData and are handed back in clip order, one then two.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);

        chrome.onShowFileChooser(webView, answers::add, params);
        // A cancelled choice answers the callback with null, which the WebView takes as nothing
        // chosen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // Each chooser call gets exactly one answer, in call order.
        assertArrayEquals(new Uri[]{one}, answers.get(0));
        assertArrayEquals(new Uri[]{one, two}, answers.get(1));
        assertNull(answers.get(2));
    }

    @Test
    public void downloadsAreHandedToDownloadManager() {
        String file = SITE + "files/report.pdf?token=1";
        // The cookie stored for the file URL must travel with the download request as a Cookie
        // header.
        CookieManager.getInstance().setCookie(file, "session=abc");
        // The name comes from the content disposition with %20 decoded, so year%20report.pdf gives
        // the title "Downloading year report.pdf".
        page.getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=\"year%20report.pdf\"", "application/pdf", 10);
        // Without a disposition, the name comes from the URL path, with the query and fragment
        // dropped and %20 decoded, which gives photo one.jpg.
        page.getDownloadListener().onDownloadStart(SITE + "files/photo%20one.jpg?size=big#top", "agent", null, "image/jpeg", 10);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());
        List<String> titles = new ArrayList<>();
        List<Pair<String, String>> headers = new ArrayList<>();
        // Request ids are scanned upward from 0 until two requests turn up, rather than fixing
        // which ids the manager hands out.
        for (long id = 0; titles.size() < 2; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null) {
                titles.add(shadowOf(request).getTitle().toString());
                headers.addAll(shadowOf(request).getRequestHeaders());
            }
        }
        assertEquals(List.of("Downloading year report.pdf", "Downloading photo one.jpg"), titles);
        assertTrue(headers.contains(Pair.create("Cookie", "session=abc")));
        // The latest toast names the second download.
        assertEquals("Downloading photo one.jpg", ShadowToast.getTextOfLatestToast());

        webView.setVisibility(View.INVISIBLE);
        // The download-complete broadcast makes the activity show the WebView and hide the loading
        // view; idle(0) delivers it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, activity.loading.getVisibility());
    }

    @Test
    public void locationIsAskedForAndAnswered() {
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        // While the permission is not granted, the prompt asks for fine location with request code
        // 1200.
        chrome.onGeolocationPermissionsShowPrompt(SITE, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1200, request.requestCode);
        assertArrayEquals(location, request.requestedPermissions);
        // The activity's permission result answers the stored callback with allow set to true, and
        // the page stays on SITE.
        activity.onRequestPermissionsResult(1200, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true), answers);
        assertEquals(SITE, page.getLastLoadedUrl());

        chrome.onGeolocationPermissionsShowPrompt(SITE, callback);
        // A denial shows a toast, leaves the callback unanswered and starts no activity.
        activity.onRequestPermissionsResult(1200, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(true), answers);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the permission is granted, the prompt is answered true straight away without any
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(SITE, callback);
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void fullScreenVideoTurnsToLandscapeAndBack() {
        View video = new View(activity);
        // The full-screen view is added to the window's decor view, the WebView goes GONE and the
        // screen is set to landscape.
        chrome.onShowCustomView(video, () -> { });
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Hiding removes the view, shows the WebView again and requests portrait.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void newWindowsGetAWebView() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The transport travels in the message's obj field, the way the WebView passes it to
        // onCreateWindow.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        // The client returns true and fills the transport with a new WebView, not the main one.
        assertTrue(transport.getWebView() != null && transport.getWebView() != webView);
    }
}
