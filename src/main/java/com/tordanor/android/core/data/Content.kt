/*
 * Gives the shapes that Gson fills from the service's JSON. RequestEngine returns library records
 * as a BaseResponseData wrapping one Content page, and PageMetaData copies a page's position
 * without its items.
 */
package com.tordanor.android.core.data

/**
 * The envelope of every TV-service answer.
 */
class BaseResponseData<T>(val payload: T?)

/**
 * One page of a paged answer: its items and where the page stands among all of them.
 */
class Content<T>(
    val content: List<T>,
    val number: Int,
    val totalPages: Int,
    val totalElements: Long,
    val numberOfElements: Int
)

class PageMetaData(val number: Int, val totalPages: Int, val totalElements: Long, val numberOfElements: Int) {
    companion object {
        @JvmStatic
        fun createFormContent(content: Content<*>) =
            PageMetaData(content.number, content.totalPages, content.totalElements, content.numberOfElements)
    }
}
