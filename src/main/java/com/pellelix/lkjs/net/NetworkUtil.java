/*
 * Asks the system ConnectivityManager for the active network and reports that network's type, with
 * -1 standing for no connection.
 */
package com.pellelix.lkjs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * Same value as the platform constant, so callers can compare the result with it directly.
     */
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * The type of the active network, or TYPE_NOT_CONNECTED when there is none.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts the same as no network at all.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return activeNetwork.getType();
        }
        return TYPE_NOT_CONNECTED;
    }
}
