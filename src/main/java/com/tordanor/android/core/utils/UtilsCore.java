/*
 * Answers device questions for core code: television ui mode, platform level and current device
 * issues. ApplicationTordanorTest shows the issue names recorded under DEVICE_ISSUES and logged
 * through MagicDevicesUtils.
 */
package com.tordanor.android.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.tordanor.android.core.network.NetworkUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class UtilsCore {
    private static final String ISSUE_LOW_RAM = "LOW_RAM";
    private static final String ISSUE_NO_NETWORK = "NO_NETWORK";

    private UtilsCore() {
    }

    /**
     * True when the device runs in television ui mode.
     */
    public static boolean isDeviseTVBox(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        // The mask drops night-mode and other bits, so a television in night mode still counts.
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isSdkMoreThan16() {
        // The test is strictly greater, so level 16 gives false and 17 gives true.
        return Build.VERSION.SDK_INT > 16;
    }

    /**
     * The issues this device shows now: low RAM and no active connection. Empty when there is none.
     */
    public static Set<String> getDevicesIssues(Context context) {
        // LinkedHashSet keeps LOW_RAM before NO_NETWORK, the order ApplicationTordanorTest
        // expects.
        Set<String> issues = new LinkedHashSet<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.isLowRamDevice()) issues.add(ISSUE_LOW_RAM);
        if (NetworkUtils.NO_CONNECTION.equals(NetworkUtils.getConnectionType(context))) issues.add(ISSUE_NO_NETWORK);
        return issues;
    }
}
