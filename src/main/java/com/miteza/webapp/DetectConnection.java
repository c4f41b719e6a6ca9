package com.miteza.webapp;

import android.content.Context;
import android.net.ConnectivityManager;

public class DetectConnection
{
    public static boolean checkInternetConnection(Context context)
    {

        ConnectivityManager con_manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null means no active network; the info is read three times and can change between the
        // calls.
        return (con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                && con_manager.getActiveNetworkInfo().isConnected());
    }

}
