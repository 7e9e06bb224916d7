/*
 * Checks ApplicationTordanor under Robolectric: what its start records for the crash logger, which
 * screens each device kind and platform level gets, its theme and error color, and its simple
 * answers to core code. Robolectric creates the application and runs onCreate before each test, so
 * every test begins with a fresh record. Tests that need other device state set it through shadows
 * and then call onCreate again.
 */
package com.tordanor.android

import android.app.ActivityManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Looper

import com.tordanor.android.core.qatools.QAUtils
import com.tordanor.android.core.qatools.QAUtils.CrashlyticsCustomKeys
import com.tordanor.android.mobile.ui.GuestActivity
import com.tordanor.android.mobile.ui.InitMobileActivity
import com.tordanor.android.mobile.ui.ToAMobActivity
import com.tordanor.android.mobile.ui.UpdateMobActivity
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity
import com.tordanor.android.mobile.ui.main.MainActivityMobile
import com.tordanor.android.stb.ui.GuestStbActivity
import com.tordanor.android.stb.ui.InitStbActivity
import com.tordanor.android.stb.ui.UpdateStbActivity
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity
import com.tordanor.android.stb.ui.main.MainStbActivity
import com.tordanor.android.stb.utils.UtilsStb
import com.tordanor.android.stb16.ui.InitStb16Activity
import com.tordanor.android.stb16.ui.ToAStbActivity
import com.tordanor.android.stb16.ui.announcement.STB16AnnounceActivity
import com.tordanor.android.stb16.ui.main.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

@RunWith(RobolectricTestRunner::class)
class ApplicationTordanorTest {
    /**
     * Robolectric makes a new application for each test, so this reference is never shared between
     * tests.
     */
    private val app = RuntimeEnvironment.getApplication() as ApplicationTordanor

    /**
     * Listed in the same order as the expected lists below: init, main, error, ToA, update,
     * announcement.
     */
    private fun screens(): List<Class<*>> = listOf(
        app.getInitActivityClass(), app.getMainActivityClass(), app.getErrorActivityClass(),
        app.getToAActivityClass(), app.getUpdateActivityClass(), app.getAnnouncementActivityClass()
    )

    /**
     * Fakes platform level 16 by rewriting SDK_INT, and restores the real value in finally so a
     * failing block cannot leak the fake level into later tests.
     */
    private fun <T> atSdk16(block: () -> T): T {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 16)
        try {
            return block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun startSetsThemeKeysAndScreenTrail() {
        // The theme that onCreate applied defines this highlight, and the test pins its value.
        assertEquals(0xFF90CAF9.toInt(), UtilsStb.getHighlightedTextColor(app))
        // With no stored login and no device issues, onCreate records placeholder values rather
        // than leaving the keys out.
        assertEquals("not logged in", QAUtils.getKeys()[CrashlyticsCustomKeys.LOGIN])
        assertEquals("none found", QAUtils.getKeys()[CrashlyticsCustomKeys.DEVICE_ISSUES])

        // saveInstanceState adds no trail line, as the expected list below shows.
        Robolectric.buildActivity(app.getInitActivityClass()).setup().saveInstanceState(Bundle()).pause().stop().destroy()

        // The screen name is the class name after the app's package.
        val screen = "mobile.ui.InitMobileActivity"
        assertEquals(screen, QAUtils.getKeys()[CrashlyticsCustomKeys.CURRENT_SCREEN])
        // Each lifecycle callback logs its signature and the screen. The created entry adds
        // whether a saved state was passed, with no separator.
        assertEquals(
            listOf("onActivityCreated(Activity activity, Bundle savedInstanceState) = ${screen}savedInstanceState is null",
                "onActivityStarted(Activity activity) = $screen", "onActivityResumed(Activity activity) = $screen",
                "onActivityPaused(Activity activity) = $screen", "onActivityStopped(Activity activity) = $screen",
                "onActivityDestroyed(Activity activity) = $screen"),
            QAUtils.getLog()
        )
    }

    @Test
    fun startRecordsDeviceIssuesAndLoginAndClearsSessionUrls() {
        // Low RAM and no active network make both issues appear.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setIsLowRamDevice(true)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val preferences = app.getSharedPreferences(QAUtils.PREFERENCES, 0)
        // commit writes synchronously, so the onCreate below reads these values.
        preferences.edit().putString(QAUtils.PREF_LOGIN, "anna")
            .putStringSet(QAUtils.PREF_SESSION_REDIRECT_URLS, setOf("https://redirect.example/1")).commit()

        // Called by hand because the automatic onCreate ran before this state existed.
        app.onCreate()

        assertEquals("anna", QAUtils.getKeys()[CrashlyticsCustomKeys.LOGIN])
        // The key holds the set's toString, in the order UtilsCore adds the issues.
        assertEquals("[LOW_RAM, NO_NETWORK]", QAUtils.getKeys()[CrashlyticsCustomKeys.DEVICE_ISSUES])
        assertEquals(listOf("device issue: LOW_RAM", "device issue: NO_NETWORK"), QAUtils.getLog())
        // The session URLs are removed, while the login stays.
        assertFalse(preferences.contains(QAUtils.PREF_SESSION_REDIRECT_URLS))
        assertEquals("anna", preferences.getString(QAUtils.PREF_LOGIN, null))
    }

    @Test
    fun connectivityChangeReportsConnectionType() {
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // Sets the type name directly, because the app records getTypeName.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("WIFI", QAUtils.getKeys()[CrashlyticsCustomKeys.CONNECTION_TYPE])
    }

    @Test
    fun phoneRoutesToMobileScreens() {
        // Phones, the default qualifiers, get the mobile screens.
        assertEquals(listOf(InitMobileActivity::class.java, MainActivityMobile::class.java, GuestActivity::class.java,
            ToAMobActivity::class.java, UpdateMobActivity::class.java, MobAnnounceActivity::class.java), screens())
    }

    @Test
    @Config(qualifiers = "television")
    fun tvBoxRoutesToStbScreensAndStb16AtSdk16() {
        // Above level 16 a TV box gets the stb screens.
        assertEquals(listOf(InitStbActivity::class.java, MainStbActivity::class.java, GuestStbActivity::class.java,
            ToAStbActivity::class.java, UpdateStbActivity::class.java, STBAnnounceActivity::class.java), screens())
        // At level 16 the init, main and announcement screens switch to stb16, while error, ToA
        // and update stay the same.
        assertEquals(listOf(InitStb16Activity::class.java, MainActivity::class.java, GuestStbActivity::class.java,
            ToAStbActivity::class.java, UpdateStbActivity::class.java, STB16AnnounceActivity::class.java), atSdk16 { screens() })
    }

    @Test
    @Config(qualifiers = "television")
    fun tvBoxTakesStbThemeAndItsHighlightAsErrorColor() {
        // In television mode the error color is the theme's highlight.
        assertEquals(0xFFFFC107.toInt(), app.getErrorTextColor())
        // Setting the phone theme and rerunning onCreate at level 16 shows that onCreate reapplies
        // a TV theme, one whose highlight differs from the stb one.
        app.setTheme(R.style.ThemeMobile)
        atSdk16 { app.onCreate() }
        assertEquals(0xFFFF9800.toInt(), app.getErrorTextColor())
    }

    @Test
    fun answersCoreCode() {
        assertEquals("https://tvservice.example/", app.getServerUrl())
        // The server URL depends on isNoraGo, so overriding it to false gives a different URL.
        assertEquals("https://tvservice.example/wbs/", object : ApplicationTordanor() {
            override fun isNoraGo() = false
        }.getServerUrl())
        assertEquals("Tordanor", app.getApplicationName())
        assertEquals(0xFFD32F2F.toInt(), app.getErrorTextColor())
        // Reading twice shows that each call returns a new stream, since use closed the first one.
        repeat(2) {
            val certificate = app.getCertificate().use { CertificateFactory.getInstance("X.509").generateCertificate(it) } as X509Certificate
            assertTrue(certificate.subjectX500Principal.name, certificate.subjectX500Principal.name.contains("Let's Encrypt Authority X3"))
        }

        // The two upload flags are stored separately, so setting channels leaves catch-ups false.
        app.setChannelUploaded(true)
        assertTrue(app.isChannelsUploaded())
        assertFalse(app.isCatchUpsUploaded())
        app.setCatchUpsUploaded(true)
        assertTrue(app.isCatchUpsUploaded())

        val extra = Bundle().apply { putString("k", "v") }
        // One broadcast carries a bundle and one does not, so both extra cases are covered.
        app.sendBroadcast("com.tordanor.ACTION", "text", extra)
        app.sendBroadcast("com.tordanor.ACTION", "plain", null)
        // takeLast(2) picks these two broadcasts out of everything the app has sent.
        val (withBundle, plain) = shadowOf(app).broadcastIntents.takeLast(2)
        assertEquals("com.tordanor.ACTION", withBundle.action)
        assertEquals("text", withBundle.getStringExtra("BROADCAST_INTENT_STRING_EXTRA_KEY"))
        assertEquals("v", withBundle.getBundleExtra("BROADCAST_INTENT_BUNDLE_EXTRA_KEY")!!.getString("k"))
        assertEquals("plain", plain.getStringExtra("BROADCAST_INTENT_STRING_EXTRA_KEY"))
        assertFalse(plain.hasExtra("BROADCAST_INTENT_BUNDLE_EXTRA_KEY"))

        // These are pinned to the test build's configuration values.
        assertEquals(listOf("com.sotv.android", "2.5.158.146", "HEAD", "2019081504", "master", "soplayer"),
            listOf(app.getApplicationID(), app.getApplicationVersion(), app.getApplicationBuildBranchName(),
                app.getApplicationBuildDate(), app.getProductionBranchName(), app.getUpdatePath()))
        assertEquals(158, app.getApplicationVersionCode())
        // isNoraGo being true here is why the default server URL differs from the overridden one.
        assertEquals(listOf(false, false, true, false, false), listOf(app.isLauncher(), app.isOnlyForDevFlavour(), app.isNoraGo(), app.isDebug(), app.isUseTMS()))
    }
}
