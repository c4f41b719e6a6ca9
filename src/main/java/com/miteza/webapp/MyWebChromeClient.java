/*
 * Handles the browser-side events of MainActivity's WebView: it drives the progress bar, answers
 * geolocation prompts, swaps in full-screen custom views and opens file choosers. State lives
 * mostly in MainActivity. Pending geolocation requests are stored with setPendingGeoCallback and
 * answered in onRequestPermissionsResult under request code 1200. File-chooser callbacks go into
 * uploadMessage or mUploadMessage and are completed by onActivityResult. fullscreen and
 * lastScrollY connect onShowCustomView to onHideCustomView.
 */
package com.miteza.webapp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MyWebChromeClient extends WebChromeClient {
    MainActivity mainActivity;
    WebView theWebPage;
    /**
     * The custom view currently attached to the window decor, or null when not in full screen.
     */
    View fullscreen = null;
    private int lastScrollY = 0; // Scroll position before entering full screen

    /**
     * Must be built after MainActivity has found its WebView and progress bar, because both are
     * read from its fields.
     */
    public MyWebChromeClient(MainActivity ma) {
        mainActivity = ma;
        theWebPage = mainActivity.theWebPage;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar is visible and updated below 100 and hidden at 100. For example, 40 shows it at
        // 40, and 100 hides it.
        if (newProgress < 100) {
            mainActivity.progressBar.setVisibility(View.VISIBLE);
            mainActivity.progressBar.setProgress(newProgress);
        } else {
            mainActivity.progressBar.setVisibility(View.GONE);
        }
    }

    // Geo Permission
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // With location disabled, every prompt is refused. Otherwise an existing grant is passed
        // to the page at once, and a missing one is requested under code 1200 while the callback
        // is stored for the result.
        if(mainActivity.IS_ALLOW_LOCATION == 1){
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1200);
                // Store origin and callback to handle the result later
                mainActivity.setPendingGeoCallback(callback, origin);
            } else {
                // If permission already granted, invoke the callback directly
                callback.invoke(origin, true, false);
            }
        }else{
            callback.invoke(origin, false, false);
        }
    }

    // Show full-screen custom view (e.g. video) in landscape
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The WebView's scroll offset is saved before it is hidden, so onHideCustomView can return
        // there.
        mainActivity.theWebPage.setVisibility(View.GONE);
        // Store current scroll position
        lastScrollY = mainActivity.theWebPage.getScrollY();

        // A view left from an earlier call is removed first, so at most one custom view sits on
        // the decor.
        if (fullscreen != null) {
            ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(fullscreen);
        }
        fullscreen = view;
        ((FrameLayout) mainActivity.getWindow().getDecorView()).addView(fullscreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fullscreen.setVisibility(View.VISIBLE);
        // Full screen forces landscape and hides the status and navigation bars; onHideCustomView
        // reverses both.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onHideCustomView() {
        // Custom video is shown in landscape, so returning forces portrait and shows the system
        // bars again. The scroll is restored 800 ms later, after the page has been laid out again
        // following the orientation change.
        if (fullscreen != null) {
            fullscreen.setVisibility(View.GONE);
            ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(fullscreen);
            fullscreen = null;
        }
        mainActivity.theWebPage.setVisibility(View.VISIBLE);
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Scroll to the last saved position
        mainActivity.theWebPage.postDelayed(() -> mainActivity.theWebPage.scrollTo(0, lastScrollY), 800);
    }

    //        For new windows in Android
    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Gives the requesting page a new WebView through the transport message. Returning true
        // reports that a window was created.
        Context context = view.getContext();
        WebView newWindow = new WebView(context);

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWindow);
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * These openFileChooser overloads store a single-Uri callback in mUploadMessage and open a
     * chooser for any type under FILECHOOSER_RESULTCODE.
     */
    protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        mainActivity.mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), mainActivity.FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // An unanswered earlier callback gets null first, since each callback must be completed
        // before a new chooser starts.
        if (mainActivity.uploadMessage != null) {
            mainActivity.uploadMessage.onReceiveValue(null);
            mainActivity.uploadMessage = null;
        }

        mainActivity.uploadMessage = filePathCallback;

        // The WebView's own chooser intent is widened to any openable file type.
        Intent intent = fileChooserParams.createIntent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mainActivity.startActivityForResult(intent, mainActivity.REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            mainActivity.uploadMessage = null;
            Toast.makeText(mainActivity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> mUploadMessage, String acceptType, String capture) {
        mainActivity.mUploadMessage = mUploadMessage;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), mainActivity.FILECHOOSER_RESULTCODE);
    }

    protected void openFileChooser(ValueCallback<Uri> mUploadMessage) {
        mainActivity.mUploadMessage = mUploadMessage;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), mainActivity.FILECHOOSER_RESULTCODE);
    }
}
