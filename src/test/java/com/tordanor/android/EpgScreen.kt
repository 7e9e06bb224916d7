/*
 * Shared test helpers: channel lists, a main-looper wait, and a RecyclerViewDataLoader laid out in
 * a live activity. ChannelListAdapter shows one blank row per channel and, as a DataKeeper, stores
 * each page's programmes by channel id. EpgPageRequest fetches those pages and logs response codes
 * and errors for assertions.
 */
package com.tordanor.android

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.tordanor.android.core.data.Programme
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.mvp.epg.ChannelContainer
import com.tordanor.android.core.mvp.epg.ChannelsAdapter
import com.tordanor.android.core.mvp.epg.EpgDoRequestAbs
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The EPG day of the stand-in's data file, and its channels. */
const val DAY_START = 1_700_000_000_000L
/**
 * Milliseconds, like DAY_START, so DAY_START + 3 * HOUR ends a three-hour window.
 */
const val HOUR = 3_600_000L

/**
 * Ids follow the range in order, so channels(1..5) holds id 3 at position 2.
 */
fun channels(ids: IntRange) = ids.map { TVChannel(it.toLong(), null) }

/** Runs the main looper until the condition holds, for five seconds at most. */
fun awaitUntil(condition: () -> Boolean) {
    // The condition is checked before any idling, so one that already holds returns at once.
    // Otherwise each turn runs queued main-looper tasks, which is where main-thread results land,
    // then sleeps 10 ms so worker threads can progress.
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A list of 100 x 100 px on a screen, laid out. */
fun shownList(adapter: RecyclerView.Adapter<*>, manager: RecyclerView.LayoutManager, itemsOnPage: Int) =
    RecyclerViewDataLoader(Robolectric.buildActivity(Activity::class.java).setup().get()).apply {
        layoutManager = manager
        this.adapter = adapter
        setItemsOnPageCount(itemsOnPage)
        (context as Activity).setContentView(this, ViewGroup.LayoutParams(100, 100))
        // Runs the first layout, so rows exist before a test scrolls; the 100 px view fits ten
        // rows of 10 px.
        shadowOf(Looper.getMainLooper()).idle()
    }

/** The EPG screen's channel list, as tests wire it: one row of [rowHeight] px a channel. */
class ChannelListAdapter(private val channels: List<TVChannel>, private val rowHeight: Int = 10) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ChannelsAdapter, DataKeeper<ChannelContainer> {
    val programmes = ConcurrentHashMap<Int, List<Programme>>()

    override fun getItemCount() = channels.size

    override fun getChannelByAdapterPosition(position: Int) = channels[position]

    override fun addMediaData(data: ChannelContainer?) {
        // A null container adds nothing, and a repeated channel id replaces its list. orEmpty
        // matters because ConcurrentHashMap rejects null values.
        data?.channelsMap?.forEach { (id, channel) -> programmes[id] = channel.programmes.orEmpty() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}

/** An EPG page request as the EPG screen writes it. */
class EpgPageRequest : EpgDoRequestAbs() {
    val answers = CopyOnWriteArrayList<Int>()
    val errors = CopyOnWriteArrayList<Throwable>()

    override fun getOnResponseListener() = object : OnResponseListener {
        override fun onResponse(url: String, code: Int) {
            // One code for each HTTP answer received.
            answers += code
        }
    }

    override fun response(data: ChannelContainer?) {}

    override fun error(t: Throwable) {
        errors += t
    }
}
