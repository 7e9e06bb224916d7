/*
 * Detaches library records from the catch-up helpers they belong to and redraws the list.
 * createHeplersMap indexes the helpers by a ProgrammeChannelHelper of start seconds, end seconds
 * and channel id, and removeItems builds the same key from each record to find its helper. The
 * helpers are changed in place, so the updates also show through the caller's nested map.
 */
package com.tordanor.android.mobile.ui.catchup.start

import android.support.v7.widget.RecyclerView

import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.ProgrammeChannelHelper

import java.util.Date
import java.util.concurrent.TimeUnit

fun removeItems(
    map: HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>>,
    records: List<LibraryRecord>,
    recyclerView: RecyclerView,
    catchUpLastUpdateTime: Long
) {
    val helpersMap = createHeplersMap(map)

    // Record start and stop go in unconverted, so they match only when already in seconds: a
    // helper starting at 90_000 ms keys as 90.
    records.forEach { libraryRecord ->
        helpersMap?.get(
            ProgrammeChannelHelper(
                libraryRecord.start.toInt(),
                libraryRecord.stop.toInt(),
                libraryRecord.channel.id.toInt()
            )
        )?.apply {
            this.libraryRecord = null
            this.catchUpLastRefreshingTime = catchUpLastUpdateTime
        }
    }
    recyclerView.adapter?.notifyDataSetChanged()
}

/**
 * Later helpers with an equal key replace earlier ones in the index.
 */
fun createHeplersMap(map: HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>>): Map<ProgrammeChannelHelper, CatchupHelper>? {
    val helpersMap = LinkedHashMap<ProgrammeChannelHelper, CatchupHelper>()
    map.forEach {
        it.value?.forEach {
            it.value.forEach {
                helpersMap.put(
                    ProgrammeChannelHelper(
                        TimeUnit.MILLISECONDS.toSeconds(it.startDate.time).toInt(),
                        TimeUnit.MILLISECONDS.toSeconds(it.endDate.time).toInt(),
                        it.channelId.toInt()
                    ), it
                )
            }
        }
    }
    return helpersMap
}
