/*
 * Answers two connectivity questions using only platform calls: which network type is active, and
 * whether a URL answers 200. UtilsCore compares against NO_CONNECTION to flag a device issue.
 */
package com.tordanor.android.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {
    public static final String NO_CONNECTION = "NONE";
    /**
     * Applies to both connecting and reading, so a failing ping can take roughly six seconds.
     */
    private static final int PING_TIMEOUT_MS = 3000;

    private NetworkUtils() {
    }

    /**
     * The active connection's type name, such as "WIFI" or "MOBILE", or NO_CONNECTION.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end in NO_CONNECTION.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : NO_CONNECTION;
    }

    /**
     * True when the host answers a plain GET with 200 within the timeout.
     */
    public static boolean isSuccessfulServerPing(String host) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host).openConnection();
            connection.setConnectTimeout(PING_TIMEOUT_MS);
            connection.setReadTimeout(PING_TIMEOUT_MS);
            try {
                // Any other code, even another 2xx, counts as failure.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Also covers a malformed host, since MalformedURLException is an IOException.
            return false;
        }
    }
}
