/*
 * Blocking screen shown when there is no connection. Back presses are swallowed, so the retry
 * button is the only way out. The button rechecks connectivity through DetectConnection; on
 * success it returns RESULT_OK with extra internet_data=1 to the caller and finishes. On failure
 * it shows a toast, limited to one per 4001 ms. The image height is set to half the screen once
 * the view is laid out.
 */
package com.miteza.webapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

public class NoInternetActivity extends BaseActivity implements View.OnClickListener {

    private Button btnClick;
    private boolean isToastShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        initializeViews();
        adjustImageHeight();
        setupBackButtonHandling();
    }

    private void initializeViews() {
        btnClick = findViewById(R.id.no_internet_btn);
        btnClick.setOnClickListener(this);
    }

    private void adjustImageHeight() {
        ImageView imgNoInternet = findViewById(R.id.image_no_internet);
        // post defers the change until the view is attached, so its layout params exist; for
        // example, a 1920 px tall screen gives a 960 px image.
        imgNoInternet.post(() -> {
            int desiredHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            ViewGroup.LayoutParams params = imgNoInternet.getLayoutParams();
            params.height = desiredHeight;
            imgNoInternet.setLayoutParams(params);
        });
    }

    private void setupBackButtonHandling() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Do nothing, effectively disabling the back button
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onClick(View v) {
        if (DetectConnection.checkInternetConnection(getApplicationContext())) {
            Intent intent = new Intent();
            intent.putExtra("internet_data", 1);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showNoInternetToast();
        }
    }

    private void showNoInternetToast() {
        // While the flag is set, repeated failed taps show no new toast.
        if (!isToastShowing) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            isToastShowing = true;

            // Handler() binds to the calling thread's looper, which is the UI thread here because
            // onClick runs there; the flag clears 4001 ms after the toast is shown.
            new Handler().postDelayed(() -> isToastShowing = false, 4001);
        }
    }
}
