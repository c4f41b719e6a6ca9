package com.miteza.webapp;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.miteza.webapp.Tabs.Tabs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the JSON text that the jQuery ajaxComplete hook, set up in onPageFinished, passes in
 * through the JavaScript bridge.
 */
public class AjaxHandler
{
    private static final String TAG = "AjaxHandler";
    private final MainActivity mainActivity;

    public AjaxHandler(MainActivity activity)
    {
        this.mainActivity = activity;
    }

    @JavascriptInterface
    public void ajaxResponse(String ajaxResponse)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(ajaxResponse);
            Iterator<String> stringIterator = jsonObject.keys();
            while (stringIterator.hasNext())
            {
                // Every top-level value that parses as a URL overwrites the previous one, so the
                // last valid URL in key order becomes the stored previous URL.
                Object next = jsonObject.get(stringIterator.next());
                if (URLUtil.isValidUrl(next.toString()))
                {
                    mainActivity.setPrevUrl(next.toString());
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (mainActivity.getResources().getInteger(R.integer.is_tab) == 1)
        {
            // The 10 ms delay lets the page apply the Ajax result before the tab styles are
            // injected again, on the main thread, as the bridge runs on a thread of its own.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                new Tabs(mainActivity).injectCSS();
            }, 10);
        }
    }
}
