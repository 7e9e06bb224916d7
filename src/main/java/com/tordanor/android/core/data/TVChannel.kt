/*
 * Holds the EPG data that RequestEngine.getChannelsMapWithProgrammes returns, each channel with
 * its programmes filled in for the requested window.
 */
package com.tordanor.android.core.data

/**
 * Equal by id and name only, so a channel keeps its place in sets while its programmes are filled.
 */
data class TVChannel(val id: Long, val name: String?) {
    var programmes: List<Programme>? = null
}

/**
 * One EPG entry; start and stop are epoch milliseconds, like the EPG window.
 */
data class Programme(val channelId: Long, val start: Long, val stop: Long, val title: String?)
