/*
 * Models a library recording that the video pager can play as a MediaObject, with the record id as
 * its mediaId. RequestEngine.getLibraryRecords returns pages of these.
 */
package com.tordanor.android.core.data

/**
 * What the video pager plays: media ids are compared with ==, so they are primitive.
 */
interface MediaObject {
    val mediaId: Long
    val name: String?
}

/**
 * A recording in the user's library; start and stop are epoch seconds.
 */
data class LibraryRecord(
    val id: Long,
    val channel: TVChannel,
    val status: LibraryRecordStatus,
    val start: Long,
    val stop: Long,
    override val name: String?
) : MediaObject {
    override val mediaId: Long
        get() = id
}

enum class LibraryRecordStatus { PENDING, RECORDING, RECORDED, FAILED }
