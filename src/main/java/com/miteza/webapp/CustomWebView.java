/*
 * A WebViewClient that decides where each navigation of the app's WebView goes and restyles the
 * pages it keeps. shouldOverrideUrlLoading sorts every link by substring or scheme: it sends some
 * to a Chrome Custom Tab, some to an external browser, some to dial, SMS, mail or messaging
 * intents, and loads the rest in place behind a loading overlay when online. onPageStarted diverts
 * the same hosts if they arrive without a link click; otherwise it schedules injectCSS.
 * onPageFinished undoes the overlay, re-injects tab styles, hooks jQuery AJAX completions and
 * stores order-pay pages as the activity's prevUrl, which the diverting branches later open.
 */
package com.miteza.webapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import androidx.browser.customtabs.CustomTabsIntent;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.miteza.webapp.Tabs.Tabs;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CustomWebView extends WebViewClient {
    MainActivity mainActivity;
    WebView theWebPage;

    public CustomWebView(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // The WebView is read once here, so mainActivity.theWebPage must already be assigned
        // before this client is built; a later reassignment of that field is not seen.
        this.theWebPage = mainActivity.theWebPage;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("shouldOverrideUrlLoading", "shouldOverrideUrlLoading: " + url);
        super.onPageStarted(view, url, favicon);

        // The test is a substring match anywhere in the URL, so a query parameter naming one of
        // these hosts also triggers the diversion.
        if (url.contains("shaparak.ir") || url.contains("gateway.zibal.io")) {
            if (url.contains("gateway.zibal.io")) {
                Intent intent = getBrowserIntent(mainActivity, url);
                view.getContext().startActivity(intent);

                // After handing off, the WebView steps back one history entry: at index 3 it loads
                // item 2; at index 0 there is nothing behind it, so the site URL is used.
                theWebPage.stopLoading();
                String siteUrl = mainActivity.getSiteUrl();
                WebBackForwardList webBackForwardList = view.copyBackForwardList();
                if (webBackForwardList.getCurrentIndex() > 0)
                {
                    siteUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                }

                theWebPage.loadUrl(siteUrl);

            } else {
                // Here the browser gets prevUrl, not the URL being started; prevUrl comes from an
                // order-pay page or from a URL found in an AJAX response.
                Intent intent = getBrowserIntent(mainActivity, mainActivity.getPrevUrl());
                view.getContext().startActivity(intent);

                theWebPage.stopLoading();
                String siteUrl = mainActivity.getSiteUrl();
                WebBackForwardList webBackForwardList = view.copyBackForwardList();
                // going back two entries needs at least two earlier entries
                if (webBackForwardList.getCurrentIndex() > 1)
                {
                    // Two entries back: index 4 loads item 2, while index 0 or 1 falls back to the
                    // site URL.
                    siteUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 2).getUrl();
                }

                theWebPage.loadUrl(siteUrl);
            }
        } else {
            // The Handler binds to the calling thread's looper, the UI thread for WebViewClient
            // callbacks, and the 1000 ms delay gives the new page time to build its head before
            // injectCSS appends to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    injectCSS();
                }
            }, 1000);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("shouldOverrideUrlLoading", "shouldOverrideUrlLoading: " + url);

        // Branches are checked in order, so a URL matching both this list and the later payment
        // test is handled here.
        if (url.contains("samandehi.ir") || url.contains("ecunion.ir") || url.contains("enamad.ir") || url.contains("nextpay.org") || url.contains("zibal.ir")) {
            String redirect = mainActivity.getResources().getString(R.string.redirect);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(mainActivity, R.color.white));
            // A blank redirect resource means the URL opens directly; otherwise it opens the
            // redirect page with the URL, Base64-encoded, as its url parameter.
            if (!redirect.trim().equals("")) {
                // The empty array is only a fallback; UTF-8 is a required Java charset, so the
                // catch is not expected to run.
                byte[] data = new byte[0];
                try {
                    data = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // One line of Base64, escaped for the query string ('+', '/' and '=').
                openCustomTab(mainActivity, builder.build(), Uri.parse(mainActivity.getResources().getString(R.string.redirect) + "?url=" + Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP))));
            } else {
                openCustomTab(mainActivity, builder.build(), Uri.parse(url));
            }

            // Returning true tells the WebView not to load the URL itself.
            return true;
        } else if ((url.contains("shaparak.ir") || url.contains("payment") || url.contains("zarinpal"))) {
            // Only a shaparak URL without "payment" or "zarinpal" reaches this branch, which opens
            // prevUrl in a browser as onPageStarted does.
            if (!url.contains("payment") && !url.contains("zarinpal"))
            {
                Intent intent = getBrowserIntent(mainActivity, mainActivity.getPrevUrl());
                view.getContext().startActivity(intent);

                theWebPage.stopLoading();
                String siteUrl = mainActivity.getSiteUrl();
                WebBackForwardList webBackForwardList = view.copyBackForwardList();
                // going back two entries needs at least two earlier entries
                if (webBackForwardList.getCurrentIndex() > 1)
                {
                    siteUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 2).getUrl();
                }

                theWebPage.loadUrl(siteUrl);
            }
            else
            {
                String redirect = mainActivity.getResources().getString(R.string.redirect);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(mainActivity, R.color.white));
                if (!redirect.trim().equals("")) {
                    byte[] data = new byte[0];
                    try {
                        data = url.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    openCustomTab(mainActivity, builder.build(), Uri.parse(mainActivity.getResources().getString(R.string.redirect) + "?url=" + Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP))));
                } else {
                    openCustomTab(mainActivity, builder.build(), Uri.parse(url));
                }

                // Unlike the two-entry step above, after a Custom Tab the WebView goes back just
                // one entry, or to the site URL at index 0.
                theWebPage.stopLoading();
                String siteUrl = mainActivity.getSiteUrl();
                WebBackForwardList webBackForwardList = view.copyBackForwardList();
                if (webBackForwardList.getCurrentIndex() > 0)
                {
                    siteUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                }

                theWebPage.loadUrl(siteUrl);
            }

            return true;
        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            mainActivity.startActivity(phoneIntent);
            return true;
        } else if (url.startsWith("sms:")) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(smsIntent);
            return true;
        } else if (url.contains("api.whatsapp.com") || url.contains("web.whatsapp.com") || url.startsWith("whatsapp://")) {
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(whatsappIntent);
            return true;
        } else if (url.contains("data:")) {
            // Any URL containing "data:" is dropped: nothing is started and the WebView does not
            // load it.
            return true;
        } else if (url.contains("mailto:")) {
            Intent mailtoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(mailtoIntent);
            return true;
        } else if (url.contains("tg:") || url.contains("https://telegram.me") || url.contains("https://t.me")) {
            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(telegramIntent);
            return true;
        } else if (DetectConnection.checkInternetConnection(mainActivity)) {
            if (mainActivity.HAS_LOADING != 0) {
                // The overlay moves to a 10-pixel offset and fades in over 200 ms; only when that
                // ends are the WebView and swipe layout hidden.
                mainActivity.loading.animate().translationY(10).alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mainActivity.IS_PULL_REFRESH == 1) {
                            mainActivity.mySwipeRefreshLayout.setVisibility(View.INVISIBLE);
                        }
                        theWebPage.setVisibility(View.INVISIBLE);
                        mainActivity.loading.setVisibility(View.VISIBLE);
                    }
                });
            }

            view.loadUrl(url);
        } else {
            // Offline, the URL is not loaded; the activity's checkInternet handles it.
            mainActivity.checkInternet();
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The 10 ms delay matches the one in AjaxHandler, so tab styles are applied after each
        // page and after each AJAX completion.
        if (mainActivity.getResources().getInteger(R.integer.is_tab) == 1) {
            new Handler().postDelayed(() -> {
                new Tabs(mainActivity).injectCSS();
            }, 10);
        }

        Log.d("shouldOverrideUrlLoading", "shouldOverrideUrlLoading: " + url);
        super.onPageFinished(view, url);

        // Stored order-pay URLs are what the shaparak branches later open in the browser.
        if (url.contains("order-pay"))
        {
            mainActivity.setPrevUrl(url);
        }

        // The hook passes each completed jQuery request's response text to ajaxResponse; it fails
        // silently on pages without jQuery.
        view.loadUrl("javascript:jQuery(document).ajaxComplete(function (event, request, settings) { ajaxHandler.ajaxResponse(request.responseText)});");
        if (mainActivity.HAS_LOADING != 0) {
            // Here the overlay slides down by its own height while fading out, the reverse of the
            // show animation, and only then is the WebView shown again.
            mainActivity.loading.animate().translationY(mainActivity.loading.getHeight()).alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    theWebPage.setVisibility(View.VISIBLE);
                    if (mainActivity.IS_PULL_REFRESH == 1) {
                        mainActivity.mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    mainActivity.loading.setVisibility(View.INVISIBLE);
                }
            });
        }

        // The value 999000 marks a splash that waits for the first page load; IS_SPLASH is 0 when
        // no splash was started.
        if (mainActivity.IS_SPLASH == 1 && mainActivity.SPLASH_DISPLAY_LENGTH == 999000) {
            // The splash activity is reached through a static field and closed only for the
            // wait-for-first-load setting.
            SplashScreenActivity.splashActivity.finish();
        }

        if (mainActivity.IS_PULL_REFRESH == 1) {
            // Clears the pull-to-refresh spinner whether the load came from a swipe or not.
            mainActivity.mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Picks the first resolved activity whose class name contains "Browser" or "chrome", matched
     * case-sensitively; if none match, the intent stays implicit and the system chooses the
     * handler.
     */
    public static Intent getBrowserIntent(Context applicationContext, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        final PackageManager packageManager = applicationContext.getPackageManager();
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        for (int i = 0; i < activities.size(); i++) {
            final ResolveInfo resolveInfo = activities.get(i);
            final boolean isBrowser = (resolveInfo.activityInfo.name.contains("Browser") || resolveInfo.activityInfo.name.contains("chrome"));

            if (isBrowser)
            {
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                break;
            }
        }

        return intent;
    }

    /**
     * Each part is skipped when its resource is blank or "0"; with css_address "a.css" and a blank
     * js_address the call becomes javascript:(function() { document.head.innerHTML += '<link
     * rel="stylesheet" href="a.css" type="text/css"/>'; })().
     */
    private void injectCSS() {
        try {
            String css_address = mainActivity.getResources().getString(R.string.css_address);
            String js_address = mainActivity.getResources().getString(R.string.js_address);
            if (css_address.trim().equals("") || css_address.equals("0")) {
                css_address = "";
            } else {
                css_address = "document.head.innerHTML += '<link rel=\"stylesheet\" href=\"" + css_address + "\" type=\"text/css\"/>'; ";
            }

            if (js_address.trim().equals("") || js_address.equals("0")) {
                js_address = "";
            } else {
                js_address = "var script = document.createElement(\"script\");" + "script.src = \"" + js_address + "\";" + "document.head.appendChild(script);";
            }

            theWebPage.loadUrl("javascript:(function() { " + css_address + js_address + "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        // The launch is pinned to the Chrome package instead of the default Custom Tabs provider.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(activity, uri);
    }

    /**
     * Returns null when the URL has no extension or the extension is unknown; for a URL ending in
     * ".pdf" it gives "application/pdf".
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
