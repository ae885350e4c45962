/*
 * Answers whether the device has a usable network right now, using the system connectivity
 * service's active network.
 */
package com.renrelix.android.appfamesample.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkHelper {

    /** True when the active network is available. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // first; a network that is present but not available also gives false.
        return networkInfo != null && networkInfo.isAvailable();
    }
}
