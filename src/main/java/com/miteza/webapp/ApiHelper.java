/*
 * Thin static wrappers around the platform calls for creating notification channels and
 * registering broadcast receivers with export flags.
 */
package com.miteza.webapp;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

final class ApiHelper {
    static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * MainActivity uses this only after checking the device is on Android O or later.
     */
    static Intent registerReceiver(MainActivity mainActivity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return mainActivity.registerReceiver(receiver, filter, flags);
    }
}
