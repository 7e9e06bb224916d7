/*
 * Keeps the crash record in two static, synchronized collections shared by every thread of the
 * process. CrashLoggerUtils writes to them; getKeys and getLog hand out copies. initCrashLogger
 * must run first in each process, because it empties both collections and chains the handler. The
 * key setters can then run in any order, and a later value for a key replaces the earlier one.
 */
package com.tordanor.android.core.qatools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's crash logger. It keeps custom keys and a trail of log lines, writes each to
 * android.util.Log, and on an uncaught exception writes them all out before the previous handler
 * runs. The login and the session redirect URLs live in the app's SharedPreferences.
 */
public final class QAUtils {
    private static final String TAG = "CrashLogger";
    public static final String PREFERENCES = "tordanor";
    public static final String PREF_LOGIN = "login";
    public static final String PREF_SESSION_REDIRECT_URLS = "session_redirect_urls";

    /**
     * LinkedHashMap keeps keys in first-insertion order, and setting a key again leaves it in
     * place.
     */
    private static final Map<String, String> keys = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Grows with every log call. The shown code empties it only in initCrashLogger.
     */
    private static final List<String> trail = Collections.synchronizedList(new ArrayList<String>());

    private QAUtils() {
    }

    /**
     * Starts a fresh record for this process and installs the crash handler once.
     */
    public static void initCrashLogger(Context context) {
        // Clearing first means a repeated onCreate starts the record afresh, which
        // ApplicationTordanorTest relies on.
        keys.clear();
        trail.clear();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a second call from wrapping CrashHandler in another one, which would print each
        // crash twice.
        if (previous instanceof CrashHandler) return;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
    }

    public static void addLoginDataToKey(Context context) {
        String login = preferences(context).getString(PREF_LOGIN, null);
        // Keeps the key present before any login, so a crash shows that state rather than lacking
        // the key.
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LOGIN, login != null ? login : "not logged in");
    }

    public static void onNewScreen(String screenName) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.CURRENT_SCREEN, screenName);
    }

    public static void onConnectionChange(String connectionType) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.CONNECTION_TYPE, connectionType);
    }

    public static void clearSessionUrls(Context context) {
        // apply writes asynchronously. Other entries, such as the login, stay.
        preferences(context).edit().remove(PREF_SESSION_REDIRECT_URLS).apply();
    }

    public static Map<String, String> getKeys() {
        // Iterating a synchronized wrapper is not atomic, so the copy is taken under the
        // collection's own lock. The same holds for getLog.
        synchronized (keys) {
            return new LinkedHashMap<>(keys);
        }
    }

    public static List<String> getLog() {
        synchronized (trail) {
            return new ArrayList<>(trail);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static final class CrashLoggerUtils {
        public static void log(String message) {
            trail.add(message);
            Log.d(TAG, message);
        }

        public static void setStringForKey(String key, String value) {
            keys.put(key, value);
            Log.d(TAG, key + " = " + value);
        }
    }

    public static final class CrashlyticsCustomKeys {
        public static final String DEVICE_ISSUES = "device_issues";
        public static final String LOGIN = "login";
        public static final String CURRENT_SCREEN = "current_screen";
        public static final String CONNECTION_TYPE = "connection_type";
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // getKeys and getLog copy under their locks, so another thread still logging cannot
            // break this dump.
            Log.e(TAG, "crash in " + thread.getName() + ", keys " + getKeys() + ", trail " + getLog(), throwable);
            // Passing the exception on keeps whatever crash handling was installed before.
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }
}
