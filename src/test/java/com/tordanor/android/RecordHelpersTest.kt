/*
 * Tests getOnlyPendingRecords, findRecord and removeItems. It covers filtering by PENDING status,
 * finding a record in channel-grouped lists, and clearing a removed record from the catch-up
 * helpers at its channel and start.
 */
package com.tordanor.android

import android.support.v7.widget.RecyclerView

import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.utils.findRecord
import com.tordanor.android.core.utils.getOnlyPendingRecords
import com.tordanor.android.mobile.ui.catchup.start.removeItems

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RecordHelpersTest {
    private fun record(id: Long, channel: Long, status: LibraryRecordStatus = LibraryRecordStatus.RECORDED, start: Long = 0) =
        LibraryRecord(id, TVChannel(channel, null), status, start, start + 3600, "record $id")

    @Test
    fun pendingRecordsAndRecordLookup() {
        val records = listOf(record(1, 1, LibraryRecordStatus.PENDING), record(2, 1), record(3, 2, LibraryRecordStatus.FAILED), record(4, 2, LibraryRecordStatus.PENDING))
        // Input order is kept, and a null list gives null.
        assertEquals(listOf(1L, 4L), getOnlyPendingRecords(records)!!.map { it.id })
        assertNull(getOnlyPendingRecords(null))

        val byChannel = records.groupBy { it.channel.id.toInt() }
        // A new object with id 3 on channel 2 finds the stored instance, so lookup goes by channel
        // and id. A missing id or channel gives null.
        assertSame(records[2], findRecord(byChannel, record(3, 2)))
        assertNull(findRecord(byChannel, record(3, 1)))
        assertNull(findRecord(byChannel, record(5, 2)))
        assertNull(findRecord(byChannel, record(1, 7)))
    }

    @Test
    fun removeItemsClearsMatchingCatchUpsAndRefreshesTheList() {
        val removed = record(1, 3, start = 1_700_000_000)
        fun helper(channel: Long, start: Long) =
            CatchupHelper(Date(start * 1000 + 999), Date((start + 3600) * 1000 + 999), channel, removed)
        val matching = helper(3, 1_700_000_000)
        val otherChannel = helper(4, 1_700_000_000)
        val otherTime = helper(3, 1_700_003_600)
        val map = hashMapOf(3L to hashMapOf(Date() to arrayListOf(matching, otherTime)), 4L to hashMapOf(Date() to arrayListOf(otherChannel)))

        var refreshed = 0
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        list.adapter = ChannelListAdapter(emptyList()).apply {
            // onChanged counts full data-set refreshes; the adapter is empty, so only the
            // notification is checked.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    refreshed++
                }
            })
        }
        removeItems(map, listOf(removed), list, 42L)

        assertNull(matching.libraryRecord)
        assertEquals(42L, matching.catchUpLastRefreshingTime)
        assertEquals(listOf(removed, removed), listOf(otherChannel.libraryRecord, otherTime.libraryRecord))
        assertEquals(listOf(0L, 0L), listOf(otherChannel.catchUpLastRefreshingTime, otherTime.catchUpLastRefreshingTime))
        // Only the match is cleared and stamped 42. The others keep their record and a zero time,
        // and one refresh covers the whole call.
        assertEquals(1, refreshed)
    }
}
