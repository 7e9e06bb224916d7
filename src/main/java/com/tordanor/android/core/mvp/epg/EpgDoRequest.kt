/*
 * Extends PaginationEngineOld's request type for ChannelContainer pages. setAdapter and setDates
 * supply its channels and time window.
 */
package com.tordanor.android.core.mvp.epg

import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld

/**
 * A page request of the EPG: the channels come from the adapter, the window from setDates.
 */
interface EpgDoRequest : PaginationEngineOld.DoRequest<ChannelContainer> {
    fun setAdapter(adapter: ChannelsAdapter)

    fun setDates(dateStart: Long, dateEnd: Long)
}
