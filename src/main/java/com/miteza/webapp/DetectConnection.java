package com.miteza.webapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection
{
    public static boolean checkInternetConnection(Context context)
    {

        ConnectivityManager con_manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null means no active network; the info is read once, so it cannot change between the
        // checks.
        NetworkInfo network_info = con_manager.getActiveNetworkInfo();
        return (network_info != null
                && network_info.isAvailable()
                && network_info.isConnected());
    }

}
