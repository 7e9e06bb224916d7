/*
 * Loads one page of EPG data. It picks channels from the adapter by position, fetches their
 * programmes for the set time range and, when enabled, their library records, then groups the
 * records by channel into a ChannelContainer. setAdapter must be called before doRequest, and
 * setDates supplies the millisecond range used by both requests; the range stays zero until it is
 * set. The channel set is a field that every call reuses and clears at its start.
 */
package com.tordanor.android.core.mvp.epg

import android.annotation.SuppressLint
import android.util.Log

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.network.LibraryRequestOperator
import com.tordanor.android.core.network.RequestEngine

import java.util.concurrent.TimeUnit

abstract class EpgDoRequestAbs : EpgDoRequest {
    @SuppressLint("UseSparseArrays")
    private val forRequest: HashSet<TVChannel> = HashSet()

    private var start = 0L
    private var end = 0L

    override fun setAdapter(adapter: ChannelsAdapter) {
        channelsAdapter = adapter
    }

    private var channelsAdapter: ChannelsAdapter? = null
    /**
     * When this is false, no library request is made, the records list is null and the records map
     * stays empty.
     */
    var isRecordsNeeded = false

    override fun setDates(dateStart: Long, dateEnd: Long) {
        start = dateStart
        end = dateEnd
    }

    /**
     * Example: pageNum 2 with itemsOnPage 10 covers adapter positions 20 through 29, cut short at
     * the adapter's item count. Returns null when no channel was collected.
     */
    override fun doRequest(appTordanor: AppTordanor, pageNum: Int, itemsOnPage: Int): ChannelContainer? {
        val recordsMap = LinkedHashMap<Int, List<LibraryRecord>?>()
        var firstChannelPosition = pageNum * itemsOnPage

        val endChannelPosition = firstChannelPosition + itemsOnPage
        // Only the start is clamped. The end was already computed, so a negative page such as -1
        // with 10 items gives the range 0 until 0, which is empty.
        if (firstChannelPosition < 0) {
            firstChannelPosition = 0
        }

        val channelIds = mutableListOf<Int>()
        forRequest.clear()
        for (i in firstChannelPosition until endChannelPosition) {
            if (i >= channelsAdapter!!.itemCount) break
            val channel: TVChannel? = channelsAdapter!!.getChannelByAdapterPosition(i)
            // A null position is logged and skipped rather than ending the page.
            if (channel != null) {
                channelIds.add(channel.id.toInt())
                forRequest.add(channel)
            } else {
                Log.e(
                    "EpgDoRequestAbs",
                    "channel is null for adapterPosition = $i adapterSize = ${channelsAdapter?.itemCount}"
                )
            }
        }

        val channelMapWithProgrammes: Map<Int, TVChannel> = RequestEngine.getInstance(appTordanor).getChannelsMapWithProgrammes(forRequest, start, end, onResponseListener)

        val records: List<LibraryRecord>?
        if (isRecordsNeeded) {
            // The record filter converts the millisecond bounds to seconds and pairs the end with
            // LTE and the start with GTE, for the same channel ids as the programme request.
            val timeFilterEndEntity = BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(end), LibraryRequestOperator.LTE.paramValue)
            val timeFilterStartEntity = BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(start), LibraryRequestOperator.GTE.paramValue)
            val baseFilterEntity = BaseFilterEntity(channelIds, timeFilterEndEntity, timeFilterStartEntity)
            val response: BaseResponseData<Content<LibraryRecord>> = RequestEngine.getInstance(appTordanor)
                .getLibraryRecords(
                    FilterRequest(0, 100, createSortParamForLibraryFilterRequest(null, null), baseFilterEntity),
                    onResponseListener
                )

            // A missing payload leaves records null, which skips the grouping below.
            records = response.payload?.content
        } else {
            records = null
        }

        if (records != null) {
            // recordsMap follows the HashSet's iteration order, not adapter order. A channel
            // without records gets an empty list.
            for (item in forRequest) {
                recordsMap[item.id.toInt()] = formRecordListForChannel(item.id.toInt(), records)
            }
        }

        return if (forRequest.size > 0) {
            ChannelContainer(channelMapWithProgrammes, recordsMap, records)
        } else {
            null
        }
    }

    /**
     * Scans all records on each call, so grouping costs the number of channels times the number of
     * records.
     */
    private fun formRecordListForChannel(id: Int, records: List<LibraryRecord>): List<LibraryRecord> {
        val subList: MutableList<LibraryRecord> = mutableListOf()
        for (record in records) {
            if (id == record.channel.id.toInt()) subList.add(record)
        }
        return subList
    }
}
