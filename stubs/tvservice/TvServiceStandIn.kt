/*
 * Reads the whole data file once at construction and starts serving immediately, so url works as
 * soon as the constructor returns and close stops the server without waiting. A single context on
 * / receives every path, and answer picks the call by exact path: unknown paths get 404, and any
 * RuntimeException while parsing or filtering becomes 400.
 */
package com.tordanor.android.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest

import java.io.InputStreamReader
import java.io.Reader
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stand-in for the TV service behind BuildConfig.SERVER_URL, which can't be had here. An HTTP server
 * on 127.0.0.1 that answers RequestEngine's calls from a small data file (tvservice.json) by really
 * filtering and paging it: GET / is the ping, GET epg the channels' programmes in a window, POST
 * library/records the records that a FilterRequest asks for. A bad request gets 400.
 */
class TvServiceStandIn(
    data: Reader = InputStreamReader(TvServiceStandIn::class.java.getResourceAsStream("/tvservice.json")!!),
    port: Int = 0
) : AutoCloseable {
    private class Data(val channels: List<TVChannel>, val records: List<LibraryRecord>)

    private val gson = Gson()
    private val data: Data = data.use { gson.fromJson(it, Data::class.java) }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /**
     * Where RequestEngine.workingHost points to reach this server.
     */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val (code, body) = try {
            when (exchange.requestURI.path) {
                "/" -> 200 to "ok"
                "/epg" -> 200 to gson.toJson(epg(query(exchange.requestURI.rawQuery)))
                "/library/records" -> 200 to gson.toJson(records(exchange.requestBody.reader().use { gson.fromJson(it, FilterRequest::class.java) }))
                else -> 404 to "no such call"
            }
        } catch (e: RuntimeException) {
            400 to "bad request: ${e.message}"
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate { it.substringBefore('=') to it.substringAfter('=') }

    /**
     * The asked channels, each with its programmes that overlap the window [start, end) in milliseconds.
     */
    private fun epg(query: Map<String, String>): List<TVChannel> {
        val ids = query["channels"].orEmpty().split(',').filter { it.isNotEmpty() }.map { it.toLong() }.toSet()
        val start = query.getValue("start").toLong()
        val end = query.getValue("end").toLong()
        require(start <= end) { "window starts after it ends" }
        return data.channels.filter { it.id in ids }.map { channel ->
            TVChannel(channel.id, channel.name).apply {
                programmes = channel.programmes.orEmpty().filter { it.start < end && it.stop > start }
            }
        }
    }

    private fun records(request: FilterRequest): BaseResponseData<Content<LibraryRecord>> {
        require(request.page >= 0 && request.size > 0) { "page ${request.page} size ${request.size}" }
        val (field, direction) = request.sort.split(',')
        val key: (LibraryRecord) -> Long = when (field) {
            "start" -> { record -> record.start }
            "stop" -> { record -> record.stop }
            "id" -> { record -> record.id }
            else -> throw IllegalArgumentException("no sort field $field")
        }
        val filter = request.filter
        val found = data.records
            .filter { it.channel.id.toInt() in filter.channelIds && passes(it.stop, filter.stop) && passes(it.start, filter.start) }
            .sortedBy(key)
            .let { if (direction == "desc") it.reversed() else it }
        val page = found.drop(request.page * request.size).take(request.size)
        val totalPages = (found.size + request.size - 1) / request.size
        return BaseResponseData(Content(page, request.page, totalPages, found.size.toLong(), page.size))
    }

    private fun passes(seconds: Long, filter: BaseTimeFilterEntity): Boolean = when (filter.operator) {
        "lte" -> seconds <= filter.seconds
        "gte" -> seconds >= filter.seconds
        else -> throw IllegalArgumentException("no operator ${filter.operator}")
    }

    override fun close() = server.stop(0)
}
