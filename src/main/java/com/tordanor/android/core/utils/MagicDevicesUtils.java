/*
 * Writes device issues, such as those from UtilsCore.getDevicesIssues, to the crash trail.
 */
package com.tordanor.android.core.utils;

import android.content.Context;

import com.tordanor.android.core.qatools.QAUtils;

import java.util.Set;

public final class MagicDevicesUtils {
    private MagicDevicesUtils() {
    }

    /**
     * Writes each issue of this device to the crash log.
     */
    public static void handleIssues(Context context, Set<String> issues) {
        // A null set writes nothing. Each issue becomes one line, for example device issue:
        // LOW_RAM.
        if (issues == null) return;
        for (String issue : issues) QAUtils.CrashLoggerUtils.log("device issue: " + issue);
    }
}
