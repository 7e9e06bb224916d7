/*
 * Filters library records by pending status and finds a record inside its channel's list.
 */
package com.tordanor.android.core.utils

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus

fun getOnlyPendingRecords(records: List<LibraryRecord>?): List<LibraryRecord>? =
    records?.filter {
        it.status == LibraryRecordStatus.PENDING
    }

/**
 * Null when the channel id, narrowed to Int, has no list or no entry with the record's id.
 */
fun findRecord(channelsRecords: Map<Int, List<LibraryRecord>>, libraryRecord: LibraryRecord): LibraryRecord? =
    channelsRecords.get(libraryRecord.channel.id.toInt())?.find { item -> item.id == libraryRecord.id }
