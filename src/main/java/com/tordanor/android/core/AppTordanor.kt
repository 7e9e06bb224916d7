/*
 * Declares everything shared core code needs from the application build, so core code never refers
 * to a concrete phone or TV class. RequestEngine.getInstance takes an AppTordanor and starts its
 * workingHost from getServerUrl. ApplicationTordanorTest shows which screen classes and values
 * each device kind gets.
 */
package com.tordanor.android.core

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.tordanor.android.core.ui.common.announcement.AnnounceActivity

import java.io.InputStream

/**
 * What core code asks of the application: build flags, the screens of the running variant and a
 * few app-wide services.
 */
interface AppTordanor {
    /**
     * The caller closes the returned stream. ApplicationTordanorTest reads it twice, each time
     * through a new call, so one stream is not reused.
     */
    fun getCertificate(): InputStream
    fun getErrorActivityClass(): Class<out Activity>
    fun getMainActivityClass(): Class<out Activity>
    fun getToAActivityClass(): Class<out Activity>
    fun getAnnouncementActivityClass(): Class<out AnnounceActivity>
    fun getUpdateActivityClass(): Class<out Activity>
    fun getInitActivityClass(): Class<out Activity>
    fun getApplicationName(): String
    fun getServerUrl(): String
    fun getUpdatePath(): String
    fun getApplicationID(): String
    fun getApplicationVersion(): String
    fun getApplicationBuildBranchName(): String
    fun getApplicationBuildDate(): String
    fun getApplicationVersionCode(): Int
    fun isLauncher(): Boolean
    fun isOnlyForDevFlavour(): Boolean
    fun getProductionBranchName(): String
    fun isNoraGo(): Boolean
    fun isDebug(): Boolean
    fun isUseTMS(): Boolean
    fun getErrorTextColor(): Int
    fun isChannelsUploaded(): Boolean
    fun setChannelUploaded(channelUploaded: Boolean)
    fun isCatchUpsUploaded(): Boolean
    fun setCatchUpsUploaded(catchUpsUploaded: Boolean)
    /**
     * The string and the bundle go under fixed extra keys. A null bundle adds no bundle extra, as
     * ApplicationTordanorTest checks.
     */
    fun sendBroadcast(intentFilterAction: String, intentStringBroadcastExtra: String, intentAdditionalBroadcastData: Bundle?)
    fun getAppContext(): Context
}
