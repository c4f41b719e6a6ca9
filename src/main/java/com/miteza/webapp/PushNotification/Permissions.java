package com.miteza.webapp.PushNotification;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the notification permission, which Android 13 and later grant only at run time.
 */
public class Permissions {
    // MainActivity.onRequestPermissionsResult sets this request code apart
    public static final int NOTIFICATION_REQUEST_CODE = 1234;
    private final Activity activity;

    /**
     * The result of the request reaches this activity's onRequestPermissionsResult, not this
     * class.
     */
    public Permissions(Activity activity) {
        this.activity = activity;
    }

    public void showNotificationPermissionDialog() {
        // Below Android 13, and once the permission is granted, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST_CODE);
        }
    }
}
