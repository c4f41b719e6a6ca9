package com.miteza.webapp.Exit;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miteza.webapp.R;

import java.util.Locale;

/**
 * Handles custom exit behavior with customizable modal/toast options.
 * Supports double-tap to exit.
 */
public class CustomExit {
    Activity ac;
    /**
     * Static, so the double-tap state is shared by all instances and survives a new CustomExit per
     * back press.
     */
    public static boolean doubleBackToExitPressedOnce;

    /**
     * Shows the appropriate exit dialog based on configuration.
     * @param c The activity context
     */
    public void show(Activity c) {
        ac = c;
        int is_custom_exit = ac.getResources().getInteger(R.integer.is_custom_exit);
        int exit_modal = ac.getResources().getInteger(R.integer.exit_modal);
        int exit_toast = ac.getResources().getInteger(R.integer.exit_toast);

        // Switch to Persian when the default language is turned off
        if (ac.getResources().getInteger(R.integer.is_default_language) == 0) {
            setLocale("fa");
        }

        // Flags are integer resources; anything other than 1 counts as off. Modal wins over toast
        // when both are set, and with custom exit off or neither option on, the activity finishes
        // at once.
        if (is_custom_exit == 1) {
            if (exit_modal == 1) {
                // Show modal dialog
                CustomDialogExitClass cdd = new CustomDialogExitClass(c);
                cdd.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                cdd.show();
            } else if (exit_toast == 1) {
                // Show toast with double-tap to exit
                if (doubleBackToExitPressedOnce) {
                    c.finish();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                LayoutInflater inflater = c.getLayoutInflater();
                View layout = inflater.inflate(R.layout.custom_exit_toast,
                        null);

                TextView text = layout.findViewById(R.id.text);

                // Toast.setView custom views are deprecated and not shown for apps targeting newer
                // Android versions when in the background.
                Toast toast = new Toast(c.getBaseContext());
                toast.setGravity(Gravity.BOTTOM, 0, 40);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                c.finish();
            }
        } else {
            c.finish();
        }
    }

    /**
     * Sets the locale used by the activity's resources.
     * @param lang Language code (e.g., "fa" for Persian)
     */
    protected void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        // Changes the process-wide default locale and the activity's resource configuration, so
        // later string lookups also switch language.
        Locale.setDefault(myLocale);
        Configuration config = ac.getResources().getConfiguration();
        config.setLocale(myLocale);
        ac.getResources().updateConfiguration(config, ac.getResources().getDisplayMetrics());
    }
}
