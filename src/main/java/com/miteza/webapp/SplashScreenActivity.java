/*
 * Full-screen, title-less splash that shows the splash drawable and ignores back presses. It
 * publishes itself in a static field so other code can reach the running instance.
 */
package com.miteza.webapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;

public class SplashScreenActivity extends BaseActivity {

    public static Activity splashActivity;
    ImageView splash_images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the static field is set from the earliest point of
        // creation.
        splashActivity = this;
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        splash_images = findViewById(R.id.splash_images);
        splash_images.setImageResource(R.drawable.splash);

        // Swallow back presses while the splash screen is shown
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
