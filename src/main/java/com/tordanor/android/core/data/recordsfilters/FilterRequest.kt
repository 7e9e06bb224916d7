package com.tordanor.android.core.data.recordsfilters

/**
 * The JSON body of the library records request: page number, page size, order and filter.
 */
data class FilterRequest(val page: Int, val size: Int, val sort: String, val filter: BaseFilterEntity)

/**
 * Records of these channels whose stop and start pass their time filters.
 */
data class BaseFilterEntity(val channelIds: List<Int>, val stop: BaseTimeFilterEntity, val start: BaseTimeFilterEntity)

/**
 * Compares a record time, in epoch seconds, with [seconds] by [operator], a LibraryRequestOperator paramValue.
 */
data class BaseTimeFilterEntity(val seconds: Long, val operator: String)
