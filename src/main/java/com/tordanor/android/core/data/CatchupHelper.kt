package com.tordanor.android.core.data

import java.util.Date

/**
 * A catch-up programme on screen, with the record made of it if there is one.
 */
class CatchupHelper(
    val startDate: Date,
    val endDate: Date,
    val channelId: Long,
    var libraryRecord: LibraryRecord? = null,
    var catchUpLastRefreshingTime: Long = 0
)

/**
 * Keys a programme by start and end in seconds and its channel.
 */
data class ProgrammeChannelHelper(val start: Int, val end: Int, val channelId: Int)
