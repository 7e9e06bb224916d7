/*
 * Holds one page of EPG data: channels by id, library records per channel id, and all fetched
 * records.
 */
package com.tordanor.android.core.mvp.epg

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.TVChannel

data class ChannelContainer(var channelsMap :Map<Int, TVChannel> , var recordsMap: Map<Int, List<LibraryRecord>?>, var allRecords : List<LibraryRecord>? )
