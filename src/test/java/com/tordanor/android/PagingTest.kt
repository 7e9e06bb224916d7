/*
 * Tests PaginationEngineOld and RecyclerViewDataLoader. Loader holds the listener the engine
 * registers, so a test can report offsets by hand. Pages logs requests, kept pages, responses and
 * errors in order, and fails chosen offsets a set number of times. The last test drives the engine
 * from a scrolling list.
 */
package com.tordanor.android

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.TordanorServerException
import com.tordanor.android.core.ui.common.pagination.DataLoader
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld
import com.tordanor.android.stubs.TvServiceStandIn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

import rx.android.schedulers.AndroidSchedulers

@RunWith(RobolectricTestRunner::class)
class PagingTest {
    private val app = RuntimeEnvironment.getApplication() as ApplicationTordanor

    private class Loader : DataLoader {
        @Volatile
        var listener: DataLoader.OnLoadListener? = null

        override fun loadFinish() {}

        override fun addOnLoadListener(onLoadEvent: DataLoader.OnLoadListener) {
            listener = onLoadEvent
        }

        override fun removeOnLoadListener(onLoadEvent: DataLoader.OnLoadListener) {
            listener = null
        }
    }

    /** Pages named by offset; an offset fails as often as [failures] says, even ones by IOException. */
    private class Pages(private val failures: MutableMap<Int, Int>) : PaginationEngineOld.DoRequest<String> {
        val events = CopyOnWriteArrayList<String>()

        override fun getOnResponseListener(): OnResponseListener? = null

        override fun doRequest(appTordanor: AppTordanor, offset: Int, limitOnPage: Int): String {
            events += "request $offset"
            // Counts down per offset: with 5 to 3, the first three requests for 5 throw and the
            // fourth returns.
            val left = failures[offset] ?: 0
            if (left > 0) {
                failures[offset] = left - 1
                throw if (offset % 2 == 0) IOException("down") else TordanorServerException(503, "busy")
            }
            return "page $offset"
        }

        override fun response(data: String) {
            events += "response $data"
        }

        override fun error(t: Throwable) {
            events += "error ${t.message}"
        }
    }

    private fun subscribe(pages: Pages, loader: Loader, startPositions: List<Int>) =
        PaginationEngineOld(app, loader, pages, 10, startPositions).run {
            pagingObservable.subscribe(createSubscriber { pages.events += "keep $it" })
        }

    @Test
    fun engineRequestsEachOffsetOnceRetriesAndDetaches() {
        val loader = Loader()
        val pages = Pages(mutableMapOf(5 to 3))
        val subscription = subscribe(pages, loader, listOf(0, -1))
        // Start positions 0 and -1 give a single request; the negative one is skipped.
        awaitUntil { pages.events.size == 3 }
        listOf(0, 2, -3, 2, 5).forEach { loader.listener!!.OnLoadEvent(it) }
        // Offset 0 and the second 2 are already loaded and -3 is negative, so only 2 and 5 are
        // fetched. Offset 5 fails three times with 503 before it succeeds, which gives 3 + 3 + 4 +
        // 2 = 12 events and no error event.
        awaitUntil { pages.events.size == 12 }

        assertEquals(listOf("request 0", "keep page 0", "response page 0", "request 2", "keep page 2", "response page 2")
                + List(4) { "request 5" } + listOf("keep page 5", "response page 5"), pages.events)
        subscription.unsubscribe()
        // Unsubscribing must take the engine's listener off the loader.
        assertNull(loader.listener)
    }

    @Test
    fun pageFailingFourTimesEndsInError() {
        val pages = Pages(mutableMapOf(4 to 4))
        subscribe(pages, Loader(), listOf(4))
        awaitUntil { pages.events.size == 5 }
        // Four failed attempts end the retries, and error gets the last exception, here the
        // IOException of even offset 4.
        assertEquals(List(4) { "request 4" } + "error down", pages.events)
    }

    private fun scrolled(manager: RecyclerView.LayoutManager, topPage: Int, dy: Int): List<Int> {
        val list = shownList(ChannelListAdapter(channels(1..100)), manager, 10)
        list.topPage = topPage
        val pages = mutableListOf<Int>()
        list.addOnLoadListener { pages += it }
        list.scrollBy(0, dy)
        return pages
    }

    @Test
    fun listScrollReportsPagesBesideFirstAndLastVisibleItems() {
        // Rows of 10 px in 100 px: after 250 px items 25 to 34 show; at 5 px items 0 to 10.
        assertEquals(listOf(4, 2, 3, 1), scrolled(LinearLayoutManager(app), 0, 250))
        // Items 25 and 34 are on pages 2 and 3. The list reports the page after the last, the
        // first's, the last's and the one before the first: 4, 2, 3, 1. A topPage of 5 adds five
        // to each.
        assertEquals(listOf(9, 7, 8, 6), scrolled(LinearLayoutManager(app), 5, 250))
        // Items 0 and 10 are on pages 0 and 1, and no page before 0 is reported.
        assertEquals(listOf(2, 0, 1), scrolled(LinearLayoutManager(app), 0, 5))
        // Two columns: rows 25 to 34 hold items 50 to 69.
        assertEquals(listOf(7, 5, 6, 4), scrolled(GridLayoutManager(app, 2), 0, 250))
    }

    @Test
    fun epgPagesReachTheAdapterAsTheListScrolls() = TvServiceStandIn().use { server ->
        RequestEngine.getInstance(app).workingHost = server.url
        // With rows of 40 px, the 100 px list first shows channels 1 to 3.
        val adapter = ChannelListAdapter(channels(1..5), rowHeight = 40)
        val list = shownList(adapter, LinearLayoutManager(app), 2)
        val request = EpgPageRequest().apply {
            setAdapter(adapter)
            setDates(DAY_START, DAY_START + 3 * HOUR)
        }
        val engine = PaginationEngineOld(app, list, request, 2, 0)
        // Pages reach the adapter on the main looper, which awaitUntil runs.
        engine.pagingObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(engine.createSubscriber(adapter))
        awaitUntil { adapter.programmes.keys == setOf(1, 2) }

        // Scrolling 100 px down shows channels 3 to 5, so the pages for channels 3 and 4 and for
        // channel 5 load.
        list.scrollBy(0, 100)
        awaitUntil { adapter.programmes.size == 5 }
        assertEquals(listOf("Music 1"), adapter.programmes.getValue(5).map { it.title })
        assertEquals(emptyList<Throwable>(), request.errors)
    }
}
