package com.miteza.webapp.Exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.miteza.webapp.R;

import java.util.Locale;

/**
 * Custom dialog for exit confirmation.
 * "Yes" finishes the activity, "No" just closes the dialog.
 */
public class CustomDialogExitClass extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    /**
     * yes and no stay null until onCreate has run.
     */
    public Button yes, no;

    public CustomDialogExitClass(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_exit_modal);
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        // Switch to Persian when the default language is turned off
        if (c.getResources().getInteger(R.integer.is_default_language) == 0) {
            setLocale("fa");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            c.finish();
        } else if (v.getId() == R.id.btn_no) {
            dismiss();
        }
        // Runs for every click, so "no" dismisses twice and "yes" dismisses after finishing the
        // activity.
        dismiss();
    }

    /**
     * Sets the locale used by the activity's resources.
     * @param lang Language code (e.g., "fa" for Persian)
     */
    protected void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = c.getResources().getConfiguration();
        config.setLocale(myLocale);
        c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
    }
}
