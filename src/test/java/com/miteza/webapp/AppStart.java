/*
 * Drives the app headlessly. start launches the package's launcher intent, then for six seconds it
 * repeats the same loop: advance the main looper 100 ms, build every activity and service of the
 * app's own that was asked for, print what changed, and sleep 100 ms of real time. Built
 * activities stay in a list so report can read their WebViews. The last URL per WebView, the last
 * dialog and the last toast are remembered, so each change prints once. main runs the class
 * through JUnit and exits with 1 on any failure.
 */
package com.miteza.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Starts the app under Robolectric as Android would, and prints what it does. Not a test: the
 * README runs it with `mvn -B -q test-compile exec:exec`.
 *
 * Robolectric records the activities and services that the app starts without running them, so
 * this plays that part of the host: it creates each one of the app's own, and lets the main looper
 * run for a few seconds of real and looper time, so that background requests can come back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * The loop turns this into SECONDS * 10 ticks of 100 ms, so 6 gives 60 ticks.
     */
    private static final int SECONDS = 6;

    private final List<Activity> activities = new ArrayList<>();
    /**
     * Holds the last URL printed per WebView, so a page is reported once and not on every tick.
     */
    private final Map<WebView, String> loadedUrls = new HashMap<>();
    /**
     * Compared by identity, so the same dialog is not printed again on each tick.
     */
    private Dialog shownDialog;
    private CharSequence shownToast;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the run passed, so a calling script can tell a failure
        // from a normal run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch);
        for (int tick = 0; tick < SECONDS * 10; tick++) {
            // idleFor runs the main-looper work that falls due within these 100 ms. The sleep
            // below gives background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            // Drains every start recorded during this tick. Starts made by activities built inside
            // this same loop are recorded too, so they are built here as well.
            while ((started = host.getNextStartedActivity()) != null) {
                startActivity(started);
            }
            while ((started = host.getNextStartedService()) != null) {
                startService(started);
            }
            report();
            Thread.sleep(100);
        }
    }

    private void startActivity(Intent intent) throws ClassNotFoundException {
        System.out.println("activity started: " + intent);
        Class<?> activity = ownClass(intent);
        if (activity != null) {
            // setup takes the activity through create, start, post-create, resume and visible, so
            // its onCreate work, such as loading its WebView, happens here.
            activities.add(Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get());
        }
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        System.out.println("service started: " + intent + " " + intent.getExtras());
        Class<?> service = ownClass(intent);
        if (service != null) {
            // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand; the service is
            // never bound.
            Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    private static Class<?> ownClass(Intent intent) throws ClassNotFoundException {
        // Intents without an explicit component, such as a browser view, and intents aimed at
        // another package are only printed, because there is no class to build for them.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        // The component's class must load from the test classpath; otherwise
        // ClassNotFoundException ends the run.
        return Class.forName(intent.getComponent().getClassName());
    }

    private void report() {
        // Loops over a copy because finished activities are removed from the list inside the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                activities.remove(activity);
                System.out.println("activity finished: " + activity.getClass().getSimpleName());
                continue;
            }
            WebView webView = activity.findViewById(R.id.webView);
            if (webView != null) {
                String url = shadowOf(webView).getLastLoadedUrl();
                // put returns the URL stored before. So a first load prints, and the same URL seen
                // on the next tick does not.
                if (url != null && !url.equals(loadedUrls.put(webView, url))) {
                    System.out.println(activity.getClass().getSimpleName() + " WebView loaded: " + url);
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that differs from the last one printed is reported, so a dismissed
        // latest dialog stays quiet.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("dialog shown: " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Toasts are compared by text, so two toasts with the same text in a row print once.
        if (toast != null && !Objects.equals(toast, shownToast)) {
            shownToast = toast;
            System.out.println("toast: " + toast);
        }
    }

    /**
     * Collects the text of each TextView below view, depth-first and in child order. Buttons count
     * because they are TextViews; other leaf views add nothing.
     */
    private static List<CharSequence> texts(View view) {
        List<CharSequence> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
