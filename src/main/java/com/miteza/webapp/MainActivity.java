/*
 * Hosts the app's WebView and decides what it shows. Feature flags are read from integer
 * resources. The start URL comes from a string resource, an app link or a "url" extra, and is kept
 * in the static SITE_URL. onCreate configures the WebView, may show intro and splash screens,
 * starts the update and install-check services, and loads the URL when a connection is present;
 * when offline, NoInternetActivity is launched and its result triggers the first load.
 * MyWebChromeClient places file-chooser and geolocation callbacks in this activity's fields, and
 * onActivityResult and onRequestPermissionsResult complete them. WebView downloads go through
 * downloadFile to DownloadManager.
 */
package com.miteza.webapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miteza.webapp.CheckInstall.CheckInstallService;
import com.miteza.webapp.Exit.CustomExit;
import com.miteza.webapp.ForceUpdate.CheckForUpdateService;
import com.miteza.webapp.ForceUpdate.ForceUpdate;
import com.miteza.webapp.Intro.AppPreferences;
import com.miteza.webapp.Intro.IntroActivity;
import com.miteza.webapp.PushNotification.Permissions;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity
{

    public WebView theWebPage;
    String requested_download_url = "";
    /**
     * Static, so every instance and helper sees the same start URL; handleIntent, the "url" extra
     * and setURL all overwrite it.
     */
    public static String SITE_URL;
    /**
     * Resource flags where 1 turns a feature on; INTERNET_ACCESS is set by checkInternet and the
     * NoInternetActivity result instead.
     */
    public int INTERNET_ACCESS, SPLASH_DISPLAY_LENGTH,
            IS_INTRO, IS_SPLASH,HAS_LOADING,NEW_WINDOW,IS_ALLOW_LOCATION,IS_PULL_REFRESH;
    public ProgressBar progressBar;
    public SwipeRefreshLayout mySwipeRefreshLayout;
    Intent splashIntent;
    GifImageView loading;
    ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-file callback from onShowFileChooser; it must receive exactly one value, null on
     * cancel, before a new chooser replaces it.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Geolocation request held while the runtime location permission dialog (request code 1200) is
     * open.
     */
    private GeolocationPermissions.Callback pendingCallback;
    private String pendingOrigin;
    private String prev_url;
    /**
     * Becomes false after the first loadUrl of SITE_URL, so returning from NoInternetActivity
     * cannot load the page a second time.
     */
    private boolean isInitialLoad = true;

    /**
     * Request code passed by MyWebChromeClient.onShowFileChooser and matched in onActivityResult.
     */
    public final int REQUEST_SELECT_FILE = 100;
    public final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code 0; onActivityResult re-checks the connection when it comes back.
     */
    private final static int SECOND_ACTIVITY_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These run before super.onCreate and before any view exists, so the flags and
        // INTERNET_ACCESS are ready when the layout is chosen. handleIntent can only change
        // SITE_URL here, because theWebPage is still null.
        setVariables();
        checkInternet();
        handleIntent(getIntent());
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.status_bar_color));
        super.onCreate(savedInstanceState);
        // mySwipeRefreshLayout is found only in the pull-refresh layout and stays null otherwise,
        // so each later use is guarded by the same IS_PULL_REFRESH check.
        if(IS_PULL_REFRESH==1) {
            setContentView(R.layout.activity_main_pull_refresh);
            mySwipeRefreshLayout = findViewById(R.id.swipeContainer);
        }else{
            setContentView(R.layout.activity_main);
        }
        Permissions notificationAps = new Permissions(this);
        notificationAps.showNotificationPermissionDialog();

        theWebPage = findViewById(R.id.webView);
        loading = findViewById(R.id.image);
        progressBar =  findViewById(R.id.progressBar);
        setWebPageSetting();


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A "url" extra replaces the start URL only if isSiteUrl accepts it, and it also turns
            // off the splash for this launch.
            if(isSiteUrl(extras.getString("url"))) {
                IS_SPLASH = 0;
                SITE_URL = extras.getString("url");
                if(HAS_LOADING!=0){
                    theWebPage.setVisibility(View.INVISIBLE);
                    if(IS_PULL_REFRESH==1)
                        mySwipeRefreshLayout.setVisibility(View.INVISIBLE);
                }
            }
        }



        if(IS_INTRO == 1) {
            // The intro opens on top of this activity, which keeps setting up the WebView
            // underneath it.
            if (!AppPreferences.isFirstTimeActivityShown(this)) {
                Intent introIntent = new Intent(this, IntroActivity.class);
                startActivity(introIntent);
            }

        }

        if(IS_SPLASH == 1) {
            splashIntent = new Intent(this, SplashScreenActivity.class);
            splashIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            startActivity(splashIntent);
            // The value 999000 skips the timed close. Any other value closes the splash that many
            // milliseconds later through its static splashActivity reference; for example, 3000
            // closes it after three seconds.
            if(SPLASH_DISPLAY_LENGTH != 999000) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SplashScreenActivity.splashActivity.finish();
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }

        }


        // The page stays hidden while loading; in this class, onComplete is what makes it visible
        // again.
        if(HAS_LOADING!=0){
            theWebPage.setVisibility(View.INVISIBLE);
            if(IS_PULL_REFRESH==1)
                mySwipeRefreshLayout.setVisibility(View.INVISIBLE);
        }
        CustomWebView customWebView = new CustomWebView(this);
        theWebPage.setWebViewClient(customWebView);


        // The cache and history are cleared before the first load, together with the LOAD_NO_CACHE
        // setting, so the site is fetched fresh on each start.
        theWebPage.clearCache(true);
        theWebPage.clearHistory();
        theWebPage.reload();

        theWebPage.setWebChromeClient(new MyWebChromeClient(this));
        if(IS_PULL_REFRESH==1) {
            // Setup refresh listener which reloads the page
            mySwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            theWebPage.reload();
                        }
                    });
        }
        // The page loads here only if checkInternet found a connection. Otherwise the
        // NoInternetActivity result performs the first load.
        if(INTERNET_ACCESS==1) {
            theWebPage.loadUrl(SITE_URL);
            isInitialLoad = false;
            // The update service receives the check URL. A positive answer returns as the
            // UPDATE_AVAILABLE broadcast, which updateReceiver handles while the activity is
            // resumed.
            if (getResources().getInteger(R.integer.is_force_update) == 1) {


                Intent checkUpdateIntent = new Intent(this, CheckForUpdateService.class);
                checkUpdateIntent.putExtra("checkURL", getResources().getString(R.string.force_check_url));
                startService(checkUpdateIntent);


            }


            Intent intentService = new Intent(this, CheckInstallService.class);
            intentService.putExtra("installedApp", getResources().getString(R.string.installedApp));
            startService(intentService);
        }

        // Back walks the WebView history first. Only at the start of that history does it open the
        // exit dialog, instead of closing the activity directly.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (theWebPage != null && theWebPage.canGoBack()) {
                    theWebPage.goBack();
                } else {
                    // Show the custom exit dialog
                    CustomExit customExit = new CustomExit();
                    customExit.show(MainActivity.this);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.example.UPDATE_AVAILABLE");
        // Register the receivers for update and download-complete broadcasts; the update broadcast
        // comes from this app's own CheckForUpdateService only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The receivers are registered in onResume and removed in onPause, so update dialogs
            // and visibility changes happen only while the activity is in the foreground.
            ApiHelper.registerReceiver(this, updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            ApiHelper.registerReceiver(this, onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the receivers
        unregisterReceiver(updateReceiver);
        unregisterReceiver(onComplete);
    }

    /**
     * Copies the resource flags into fields. onCreate calls it first, because every later branch
     * reads these values.
     */
    private void setVariables(){
        IS_PULL_REFRESH = getResources().getInteger(R.integer.is_pull_refresh);
        IS_INTRO = getResources().getInteger(R.integer.is_intro);
        IS_SPLASH = getResources().getInteger(R.integer.is_splash);
        SPLASH_DISPLAY_LENGTH = getResources().getInteger(R.integer.splash_time);
        HAS_LOADING = getResources().getInteger(R.integer.is_loading);
        NEW_WINDOW = getResources().getInteger(R.integer.is_open_new_window);
        SITE_URL = getString(R.string.site_url);
        IS_ALLOW_LOCATION = getResources().getInteger(R.integer.is_allow_location);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code other than the notification code and 1200 is treated as the storage
        // request from the download flow. A grant loads requested_download_url again. A denial
        // shows a toast, and when no rationale should be shown it also opens this app's settings
        // screen.
        if (requestCode != Permissions.NOTIFICATION_REQUEST_CODE && requestCode != 1200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                theWebPage.loadUrl(requested_download_url);
            }
            else
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(getApplicationContext(), "لطفا دسترسی های برنامه را اعمال کنید", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "لطفا دسترسی های برنامه را اعمال کنید", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }

        // Location results count only when location is allowed. The stored request is answered
        // with allow true and retain false, and the pending fields are cleared whether the
        // permission was granted or not.
        if (this.IS_ALLOW_LOCATION == 1) {
            if (requestCode == 1200) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingCallback != null && pendingOrigin != null) {
                        // If permission granted, proceed with the pending geolocation request
                        pendingCallback.invoke(pendingOrigin, true, false);
                        theWebPage.reload();

                    }
                } else {
                    // Permission denied
                    Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
                }
                // Reset the pending request parameters
                pendingCallback = null;
                pendingOrigin = null;
            }
        }


    }

    /**
     * Receives the NoInternetActivity result. With RESULT_OK, the "internet_data" extra replaces
     * INTERNET_ACCESS, and a value of 1 triggers the first page load if none has happened yet.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    INTERNET_ACCESS = data.getIntExtra("internet_data", 0);
                    if (INTERNET_ACCESS == 1 && theWebPage != null) {
                        // Only load the URL once if internet is restored
                        if (isInitialLoad) {
                            theWebPage.loadUrl(SITE_URL);
                            isInitialLoad = false;
                        }
                    }
                }
            }
    );

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            // The connection is checked again. If it is still down, checkInternet relaunches
            // NoInternetActivity; otherwise the current page reloads.
            if (!DetectConnection.checkInternetConnection(getApplicationContext())) {
                checkInternet();
            } else {
                theWebPage.reload();
            }
        }
        // uploadMessage receives exactly one value and is then set to null. Selected files produce
        // an array, and a cancelled chooser produces null.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri[] results = null;
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // Multiple selection comes as clip data
                    if (clipData != null) {
                        // For example, three files picked with no data string give an array of
                        // three Uris.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // When a data string is also present it wins, and the result shrinks to that
                    // single Uri.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                uploadMessage.onReceiveValue(results);
            } else {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }
    }

    /**
     * The launcher result arrives asynchronously. INTERNET_ACCESS is 0 until then and is updated
     * by activityResultLauncher.
     */
    public void checkInternet() {
        if (!DetectConnection.checkInternetConnection(getApplicationContext())) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            activityResultLauncher.launch(intent);
            INTERNET_ACCESS = 0;
        } else {
            INTERNET_ACCESS = 1;
        }
    }

    private void handleIntent(Intent intent) {
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
                String linkUrl = appLinkData.toString().replace(getString(R.string.site_name) + "://", "https://");
                if (isSiteUrl(linkUrl)) {
                    SITE_URL = linkUrl;
                    // A link that arrives while the page is already shown (onNewIntent) opens there
                    if (theWebPage != null) {
                        theWebPage.loadUrl(SITE_URL);
                    }
                }
        }
    }

    /**
     * Accepts only http or https URLs whose host, ignoring case, equals the host of the site_url
     * resource or ends with "." plus that host. If that host is "a.b", then "m.a.b" passes but
     * "xa.b" fails, because the dot is required. A null URL, or a missing scheme or host, gives
     * false.
     */
    private boolean isSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String siteHost = Uri.parse(getString(R.string.site_url)).getHost();
        if (scheme == null || host == null || siteHost == null) {
            return false;
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        siteHost = siteHost.toLowerCase(Locale.ROOT);
        return host.equals(siteHost) || host.endsWith("." + siteHost);
    }
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void setWebPageSetting(){
        // Page scripts need JavaScript and DOM storage. Geolocation and multiple windows are
        // enabled only when their flags are set.
        theWebPage.getSettings().setJavaScriptEnabled(true);
        if(IS_ALLOW_LOCATION==1) {
            theWebPage.getSettings().setGeolocationEnabled(true);
        }
        theWebPage.getSettings().setDomStorageEnabled(true);
        theWebPage.getSettings().setAllowContentAccess(true);
        if(NEW_WINDOW!=0) {
            theWebPage.getSettings().setSupportMultipleWindows(true);
        }

        theWebPage.getSettings().setAllowFileAccess(true);

        theWebPage.getSettings().setPluginState(WebSettings.PluginState.ON);
        theWebPage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes an AjaxHandler to page scripts under the name "ajaxHandler".
        theWebPage.addJavascriptInterface(new AjaxHandler(this), "ajaxHandler");

        theWebPage.getSettings().setLoadWithOverviewMode(true);
        theWebPage.getSettings().setUseWideViewPort(true);
        theWebPage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // Hardware acceleration is set on both the window and the WebView layer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        theWebPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        // Every WebView download is passed to downloadFile rather than to the browser.
        theWebPage.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadFile(url, userAgent, contentDisposition, mimetype);
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only replaces SITE_URL and shows it in a toast. Nothing is loaded until something later
     * reads SITE_URL.
     */
    public void setURL(String url){
        SITE_URL = url;
        Toast.makeText(getApplicationContext(), SITE_URL, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the text after "filename=" up to the next ";", removes quotes and URL-decodes it. For
     * example, 'attachment; filename="a%20b.txt"; size=5' gives "a b.txt". It returns null when
     * there is no "filename=" or when parsing throws.
     */
    private String extractFileNameFromContentDisposition(String contentDisposition) {
        try {
            if (contentDisposition.contains("filename=")) {
                String[] parts = contentDisposition.split("filename=");
                if (parts.length > 1) {
                    String filename = parts[1].split(";")[0].trim();
                    // Remove any surrounding quotes
                    filename = filename.replaceAll("\"", "");
                    // Decode URL-encoded filename
                    return Uri.decode(filename);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries the Content-Disposition name first, then the last URL path segment, then
     * URLUtil.guessFileName, and finally replaces characters not allowed in file names with "_".
     */
    private String getFileName(String url, String contentDisposition, String mimetype) {
        String filename = null;

        // First try to get filename from content disposition
        if (contentDisposition != null && !contentDisposition.isEmpty()) {
            filename = extractFileNameFromContentDisposition(contentDisposition);
        }

        // If no filename from content disposition, try to get from URL
        if (filename == null || filename.isEmpty()) {
            try {
                // First remove hash and query parameters
                String cleanUrl = url.split("#")[0];
                cleanUrl = cleanUrl.split("\\?")[0];

                // Now get the filename
                String[] segments = cleanUrl.split("/");
                if (segments.length > 0) {
                    filename = segments[segments.length - 1];
                    // Decode URL-encoded filename
                    filename = Uri.decode(filename);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If still no filename, let URLUtil guess it
        if (filename == null || filename.isEmpty()) {
            filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        }

        // Remove any invalid characters from filename
        filename = filename.replaceAll("[\\\\/:*?\"<>|#]", "_");
        return filename;
    }

    private void downloadFile(String url, String userAgent, String contentDisposition, String mimetype) {
        try {


            // The WebView returns to the previous history entry, or to SITE_URL when there is
            // none, so it does not stay on the download link.
            String siteUrl = getSiteUrl();
            WebBackForwardList history = theWebPage.copyBackForwardList();
            if (history.getCurrentIndex() > 0) {
                // Get previous URL from back history
                siteUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            }

            theWebPage.loadUrl(siteUrl);

            // Get the correct filename including extension
            String filename = getFileName(url, contentDisposition, mimetype);


            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // DownloadManager fetches the file over its own connection, so the WebView's cookies
            // for that URL and the page's user agent are copied into the request.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);
            }
            request.addRequestHeader("User-Agent", userAgent);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved in the public Downloads directory under the name chosen by
            // getFileName.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setMimeType(mimetype);
            request.setTitle("Downloading " + filename);
            request.setDescription("Downloading file...");

            request.allowScanningByMediaScanner();


            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The "Downloading" toast appears only when the request was actually queued. Any
            // exception while building the request shows a failure toast instead.
            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Toast.makeText(this, "Downloading " + filename, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public String getPrevUrl() {
        return prev_url;
    }

    public String getSiteUrl() {
        return SITE_URL;
    }

    /**
     * Called by MyWebChromeClient just after it asks for the location permission;
     * onRequestPermissionsResult answers the stored callback.
     */
    public void setPendingGeoCallback(GeolocationPermissions.Callback callback, String origin) {
        // Only keep the pending request when location is allowed
        if (this.IS_ALLOW_LOCATION == 1) {
            this.pendingCallback = callback;
            this.pendingOrigin = origin;
        }

    }

    public void setPrevUrl(String prev_url) {
        this.prev_url = prev_url;
    }

    /**
     * Fires on DownloadManager's completion broadcast and shows the WebView (and the swipe
     * container in pull-refresh mode) that onCreate hid while loading.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            theWebPage.setVisibility(View.VISIBLE);
            loading.setVisibility(View.INVISIBLE);
            if(IS_PULL_REFRESH==1)
                mySwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds a ForceUpdate dialog for the "url" extra and sets its animation style before showing
     * it.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String updateUrl = intent.getStringExtra("url");
            ForceUpdate forceUpdate = new ForceUpdate(MainActivity.this,updateUrl);
            forceUpdate.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
            forceUpdate.show();
        }
    };
}
