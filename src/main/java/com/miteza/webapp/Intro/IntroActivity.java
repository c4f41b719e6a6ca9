package com.miteza.webapp.Intro;

import android.os.Bundle;
import android.webkit.WebView;

import com.miteza.webapp.BaseActivity;
import com.miteza.webapp.R;

/**
 * Shows the intro page once; MainActivity starts it only while it has not been shown.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        WebView introPage = findViewById(R.id.webView);
        introPage.loadUrl(getResources().getString(R.string.intro_url));
        // Marked as shown when the page load begins, so leaving the intro at once still counts as
        // seen.
        AppPreferences.setFirstTimeActivityShown(this);
    }
}
