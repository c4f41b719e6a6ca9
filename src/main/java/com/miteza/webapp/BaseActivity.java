package com.miteza.webapp;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {
}
