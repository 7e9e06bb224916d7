/*
 * Sets up the process at start: it picks a theme by device type, starts crash logging with login
 * data and detected device issues, logs activity lifecycle steps, and on builds with a non-master
 * branch reports connectivity changes. It then answers the AppTordanor calls that core code makes,
 * choosing screen classes on each call through UtilsCore's TV-box and isSdkMoreThan16 checks and
 * returning BuildConfig values. The two upload flags are plain in-memory fields, so both start
 * false in each new process.
 */
package com.tordanor.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.NetworkUtils;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.MagicDevicesUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.ToAMobActivity;
import com.tordanor.android.mobile.ui.UpdateMobActivity;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.UpdateStbActivity;
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.utils.UtilsStb;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.ToAStbActivity;
import com.tordanor.android.stb16.ui.announcement.STB16AnnounceActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;
import com.tordanor.android.stb16.utils.UtilsStb16;
import com.squareup.leakcanary.RefWatcher;

import java.io.InputStream;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Application entry point: it chooses the TV-box or mobile variant of each screen and hands build
 * flags to core code through AppTordanor.
 */
public class ApplicationTordanor extends Application implements AppTordanor {

    /**
     * Path segment added to the server URL only when isNoraGo() is false; see getServerUrl.
     */
    private static final String WBS = "/wbs";

    /**
     * In-memory flags behind the channel and catch-up upload getters and setters; they are not
     * persisted, so each process starts with both false.
     */
    private boolean isChannelUploaded, isCatchUpUploaded;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after super.attachBaseContext so classes in secondary dex
        // files can load before onCreate and any other app code runs.
        MultiDex.install(this);
    }

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {

        // The theme is refreshed before super.onCreate: non-TV devices use the mobile utilities,
        // and TV boxes use the STB or STB16 utilities depending on the isSdkMoreThan16 check.
        if (!UtilsCore.isDeviseTVBox(this)) {
            UtilsMobile.refreshTheme(this);
        } else {
            if (UtilsCore.isSdkMoreThan16()) UtilsStb.refreshTheme(this);
            else UtilsStb16.refreshTheme(this);
        }

        super.onCreate();

        // Crash logging is initialised before any key below is set or any log is written.
        QAUtils.initCrashLogger(this);
        QAUtils.addLoginDataToKey(this);
        Set<String> deviseIssues = UtilsCore.getDevicesIssues(this);
        // A null or empty issue set is recorded as "none found"; otherwise the set's toString
        // form, such as [a, b], is stored under the DEVICE_ISSUES key.
        QAUtils.CrashLoggerUtils.setStringForKey(QAUtils.CrashlyticsCustomKeys.DEVICE_ISSUES, deviseIssues != null && !deviseIssues.isEmpty() ? deviseIssues.toString() : "none found");
        // The same issue set, which may be null, is passed on for handling.
        MagicDevicesUtils.handleIssues(this, deviseIssues);

        clearLatestSessionRedirectUrls();

        // Every callback except onActivitySaveInstanceState writes the activity's local class name
        // to the crash log, leaving a trail of screen transitions.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                QAUtils.CrashLoggerUtils.log("onActivityCreated(Activity activity, Bundle savedInstanceState) = " + activity.getLocalClassName() + (savedInstanceState == null ? "savedInstanceState is null" : "savedInstanceState is non null"));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityStarted(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume also reports the screen name to QAUtils before logging, so the current
                // screen is updated whenever an activity comes to the front.
                QAUtils.onNewScreen(activity.getLocalClassName());
                QAUtils.CrashLoggerUtils.log("onActivityResumed(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityPaused(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityStopped(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityDestroyed(Activity activity) = " + activity.getLocalClassName());
            }
        });

        String branch = BuildConfig.BRANCH_NAME;
        // The connectivity receiver is registered only when the branch name is non-empty and is
        // not "master" in any letter case; it is registered on the application and is not
        // unregistered, so it lasts as long as the process.
        if (!branch.isEmpty() && !branch.equalsIgnoreCase("master")) {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("Crashlytics", intent.getAction() + NetworkUtils.getConnectionType(ApplicationTordanor.this));
                    // Each connectivity broadcast passes the current connection type to QAUtils;
                    // the intent's own extras are not read.
                    QAUtils.onConnectionChange(NetworkUtils.getConnectionType(ApplicationTordanor.this));
                }
            }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * Called once per process start from onCreate, passing the application context to QAUtils.
     */
    private void clearLatestSessionRedirectUrls() {
        QAUtils.clearSessionUrls(getAppContext());
    }

    @Override
    public InputStream getCertificate() {
        // Opens the raw certificate resource as a new stream on each call, and the caller owns the
        // stream and closes it.
        return getApplicationContext().getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        // TV boxes get GuestStbActivity and all other devices get GuestActivity; the check runs on
        // every call, and no result is cached.
        return UtilsCore.isDeviseTVBox(this) ? GuestStbActivity.class : GuestActivity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        // Three-way choice: a TV box that passes isSdkMoreThan16 gets MainStbActivity, a TV box
        // that fails it gets MainActivity, and any other device gets MainActivityMobile. The
        // announcement and init getters follow the same pattern.
        return UtilsCore.isDeviseTVBox(this) ? (UtilsCore.isSdkMoreThan16() ? MainStbActivity.class : MainActivity.class) : MainActivityMobile.class;
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        return UtilsCore.isDeviseTVBox(this) ? ToAStbActivity.class : ToAMobActivity.class;
    }

    @Override
    public Class<? extends AnnounceActivity> getAnnouncementActivityClass() {
        return UtilsCore.isDeviseTVBox(this) ? (UtilsCore.isSdkMoreThan16() ? STBAnnounceActivity.class : STB16AnnounceActivity.class) : MobAnnounceActivity.class;
    }

    @Override
    public Class<? extends Activity> getUpdateActivityClass() {
        return UtilsCore.isDeviseTVBox(this) ? UpdateStbActivity.class : UpdateMobActivity.class;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        return UtilsCore.isDeviseTVBox(this) ? (UtilsCore.isSdkMoreThan16() ? InitStbActivity.class : InitStb16Activity.class) : InitMobileActivity.class;
    }

    @Override
    public String getApplicationName() {
        ApplicationInfo applicationInfo = getAppContext().getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as a literal string, so nonLocalizedLabel is
        // used; otherwise the string resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getAppContext().getString(stringId);
    }

    @Override
    public String getServerUrl() {
        // For example, with NORA_GO true the result is SERVER_URL followed by "/", and with it
        // false the result is SERVER_URL followed by "/wbs/".
        return BuildConfig.SERVER_URL + (isNoraGo() ? "" : WBS) + "/";
    }

    @Override
    public String getUpdatePath() {
        return BuildConfig.UPDATE_PATH;
    }

    @Override
    public String getApplicationID() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getApplicationBuildBranchName() {
        return BuildConfig.BRANCH_NAME;
    }

    @Override
    public String getApplicationBuildDate() {
        return BuildConfig.BUILD_DATE_;
    }

    @Override
    public int getApplicationVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public boolean isLauncher() {
        // This and the other BuildConfig flags declared as Boolean objects are unboxed to boolean
        // on return.
        return BuildConfig.STB_LAUNCHER;
    }

    @Override
    public boolean isOnlyForDevFlavour() {
        return BuildConfig.FLAVOUR_ONLY_FOR_DEV;
    }

    @Override
    public String getProductionBranchName() {
        return BuildConfig.PRODUCTION_BRANCH_NAME;
    }

    @Override
    public boolean isNoraGo() {
        return BuildConfig.NORA_GO;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean isUseTMS() {
        return BuildConfig.UPDATE_USE_TMS;
    }

    @Override
    public int getErrorTextColor() {
        // TV boxes take the highlighted text colour from the STB or STB16 utilities according to
        // isSdkMoreThan16. Other devices read error_message_text_color through Context.getColor on
        // API 23 and later, and through the older Resources.getColor before that.
        return UtilsCore.isDeviseTVBox(this) ? (UtilsCore.isSdkMoreThan16() ? UtilsStb.getHighlightedTextColor(this) : UtilsStb16.getHighlightedTextColor(this)) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(R.color.error_message_text_color) : getResources().getColor(R.color.error_message_text_color);
    }

    @Override
    public boolean isChannelsUploaded() {
        return isChannelUploaded;
    }

    @Override
    public void setChannelUploaded(boolean channelUploaded) {
        isChannelUploaded = channelUploaded;
    }

    @Override
    public boolean isCatchUpsUploaded() {
        return isCatchUpUploaded;
    }

    @Override
    public void setCatchUpsUploaded(boolean catchUpsUploaded) {
        isCatchUpUploaded = catchUpsUploaded;
    }

    @Override
    public void sendBroadcast(String intentFilterAction, String intentStringBroadcastExtra, @Nullable Bundle intentAdditionalBroadcastData) {
        // Builds an intent with the given action and puts the string under
        // BROADCAST_INTENT_STRING_EXTRA_KEY. Only when a bundle is given does it add that bundle
        // under BROADCAST_INTENT_BUNDLE_EXTRA_KEY, so receivers must read those exact keys.
        Intent intent = new Intent(intentFilterAction);
        intent.putExtra("BROADCAST_INTENT_STRING_EXTRA_KEY", intentStringBroadcastExtra);
        if (intentAdditionalBroadcastData != null) {
            intent.putExtra("BROADCAST_INTENT_BUNDLE_EXTRA_KEY", intentAdditionalBroadcastData);
        }
        // This resolves to Context.sendBroadcast(Intent), not back to this three-argument
        // overload.
        sendBroadcast(intent);
    }

    public static void watchObject(Context context, Object object) {
    }

    public static void watchObject(Context context, Object object, String objectName) {
    }

    @Override
    public Context getAppContext() {
        // Returns the application context, which lives as long as the process, so callers can hold
        // it without keeping an activity alive.
        return getApplicationContext();
    }

}
