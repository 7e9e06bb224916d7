/*
 * Sends requests to the TV service over HttpURLConnection and parses the answers with Gson into
 * the data classes. Every call goes through the private request method. It joins workingHost and a
 * path, and POSTs JSON when there is a body. It tells the listener the HTTP code before checking
 * it, then throws TordanorServerException for any code but 200. Each call blocks until the answer
 * is read or a timeout fires. Callers get an engine from getInstance.
 */
package com.tordanor.android.core.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.data.recordsfilters.FilterRequest

import java.net.HttpURLConnection
import java.net.URL

/**
 * Handed to RequestEngine with a request, and told of each answer's URL and HTTP code.
 */
interface OnResponseListener {
    fun onResponse(url: String, code: Int)
}

/**
 * The TV service answered with an error code.
 */
class TordanorServerException(val code: Int, message: String) : Exception(message)

/**
 * paramValue is the string that BaseTimeFilterEntity.operator carries in the records request.
 */
enum class LibraryRequestOperator(val paramValue: String) { LTE("lte"), GTE("gte") }

/**
 * The records request's sort, "field,direction"; nulls take the default order, earliest start first.
 */
fun createSortParamForLibraryFilterRequest(field: String?, direction: String?): String =
    "${field ?: "start"},${direction ?: "asc"}"

/**
 * Plain HTTP and JSON requests to the TV service. A failed answer throws TordanorServerException,
 * a broken connection IOException.
 */
class RequestEngine private constructor(private val app: AppTordanor) {
    /**
     * The base URL that requests go to; set it to point the app at another server.
     */
    @Volatile
    var workingHost: String = app.getServerUrl()

    private val gson = Gson()

    /**
     * Channel id to the channel with its programmes inside the window, both ends in milliseconds.
     */
    fun getChannelsMapWithProgrammes(channels: Set<TVChannel>, start: Long, end: Long, listener: OnResponseListener?): Map<Int, TVChannel> {
        // For example, ids 3 and 7 give channels=3,7. An empty set sends an empty list.
        val ids = channels.joinToString(",") { it.id.toString() }
        // No body is passed, so this is a GET.
        val answer: List<TVChannel> = request("epg?channels=$ids&start=$start&end=$end", null, listener, object : TypeToken<List<TVChannel>>() {})
        // Keys by id as Int. If the answer repeats an id, associateBy keeps the last channel.
        return answer.associateBy { it.id.toInt() }
    }

    fun getLibraryRecords(filterRequest: FilterRequest, listener: OnResponseListener?): BaseResponseData<Content<LibraryRecord>> =
        request("library/records", gson.toJson(filterRequest), listener, object : TypeToken<BaseResponseData<Content<LibraryRecord>>>() {})

    private fun <T> request(path: String, body: String?, listener: OnResponseListener?, type: TypeToken<T>): T {
        // workingHost is read once here, so a change affects only later requests. Paths are
        // appended with no separator, so the host must end with a slash.
        val url = workingHost + path
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                // Only a request with a body switches from the default GET to POST.
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray encodes in UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // The listener hears every code, errors included, before the check below can throw.
            listener?.onResponse(url, code)
            if (code != HttpURLConnection.HTTP_OK) {
                // errorStream may be null, in which case the message ends in null.
                val message = connection.errorStream?.bufferedReader()?.use { it.readText() }
                throw TordanorServerException(code, "$url answered $code: $message")
            }
            // The TypeToken subclass keeps generic arguments such as List<TVChannel> that erasure
            // would otherwise drop, so Gson builds the right element types.
            return connection.inputStream.bufferedReader().use { gson.fromJson(it, type.type) }
        } finally {
            // Runs on success and on throw alike, so no connection is left open.
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 15_000

        /**
         * getInstance keeps this engine only while it is given the same app object. Another app
         * replaces it, and the new engine's workingHost starts from that app's server URL.
         */
        @Volatile
        private var instance: RequestEngine? = null

        /**
         * One engine per application.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(app: AppTordanor): RequestEngine =
            instance?.takeIf { it.app === app } ?: RequestEngine(app).also { instance = it }
    }
}
