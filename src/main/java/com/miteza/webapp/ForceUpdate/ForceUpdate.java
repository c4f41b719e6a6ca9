/*
 * Builds a title-less dialog from the custom_dialog layout that offers a newer version. Its yes
 * button has the owning MainActivity start the intent that CustomWebView.getBrowserIntent builds
 * for the url. Its no button only dismisses the dialog and leaves the activity as it was.
 */
package com.miteza.webapp.ForceUpdate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.miteza.webapp.CustomWebView;
import com.miteza.webapp.MainActivity;
import com.miteza.webapp.R;

/**
 * Dialog that offers the new version at url: "update" opens it in a browser, "no" closes the
 * dialog.
 */
public class ForceUpdate extends Dialog {
    /**
     * The activity owns the dialog window and also starts the browser intent.
     */
    private final MainActivity mainActivity;
    private final String url;

    public ForceUpdate(MainActivity mainActivity, String url) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features that are
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.btn_yes).setOnClickListener(v -> mainActivity.startActivity(CustomWebView.getBrowserIntent(mainActivity, url)));
        findViewById(R.id.btn_no).setOnClickListener(v -> dismiss());
    }
}
