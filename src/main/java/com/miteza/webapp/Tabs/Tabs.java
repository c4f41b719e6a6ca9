package com.miteza.webapp.Tabs;

import com.miteza.webapp.MainActivity;
import com.miteza.webapp.R;

/**
 * Adds the tab stylesheet (string tab_url) to the page shown in MainActivity.
 */
public class Tabs {
    MainActivity mainActivity;

    public Tabs(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void injectCSS() {
        // Read on every call, so each injection uses the current resource value.
        String tab_url = mainActivity.getResources().getString(R.string.tab_url);
        // An empty value or "0" turns the tab styles off.
        if (tab_url.trim().equals("") || tab_url.equals("0")) {
            return;
        }
        // The URL sits in a double-quoted attribute inside a single-quoted JavaScript string, so
        // it must contain neither quote.
        mainActivity.theWebPage.loadUrl("javascript:(function() { document.head.innerHTML += '<link rel=\"stylesheet\" href=\"" + tab_url + "\" type=\"text/css\"/>'; })()");
    }
}
