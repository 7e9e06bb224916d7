/*
 * Tests RequestEngine calls against TvServiceStandIn: EPG page requests, filtered, sorted and
 * paged library records, and the ping coroutine that retries until the host answers. JUnit builds
 * a new instance per test, so each test gets its own server. It points the shared RequestEngine
 * singleton at that server and closes it afterwards.
 */
package com.tordanor.android

import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.TordanorServerException
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.ui.common.screensaver.CheckConnectionListener
import com.tordanor.android.core.ui.common.screensaver.pingToServerWithCoroutines
import com.tordanor.android.stubs.TvServiceStandIn

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class TvServiceTest {
    private val app = RuntimeEnvironment.getApplication() as ApplicationTordanor
    private val server = TvServiceStandIn()
    private val engine = RequestEngine.getInstance(app).apply { workingHost = server.url }

    @After
    fun tearDown() = server.close()

    private fun epgRequest(start: Long, end: Long) = EpgPageRequest().apply {
        setAdapter(ChannelListAdapter(channels(1..5)))
        setDates(start, end)
        isRecordsNeeded = true
    }

    @Test
    fun epgPageRequestGivesPageChannelsProgrammesAndRecords() {
        val request = epgRequest(DAY_START, DAY_START + 6 * HOUR)
        // Offset 1 with limit 2 is the second page of two channels, ids 3 and 4. Offset 3 would
        // start at position 6, past the five channels, so it gives null.
        val page = request.doRequest(app, 1, 2)!!

        assertEquals(setOf(3, 4), page.channelsMap.keys)
        assertEquals(listOf("Kids 1", "Kids 2", "Kids 3"), page.channelsMap.getValue(3).programmes!!.map { it.title })
        assertEquals(3, page.channelsMap.getValue(4).programmes!!.size)
        assertEquals(mapOf(3 to listOf(105L), 4 to emptyList()), page.recordsMap.mapValues { (_, records) -> records!!.map { it.id } })
        assertEquals(listOf(105L), page.allRecords!!.map { it.id })
        // One page takes two HTTP calls, both answered 200.
        assertEquals(listOf(200, 200), request.answers)

        assertNull(request.doRequest(app, 3, 2))
        try {
            epgRequest(DAY_START + 6 * HOUR, DAY_START).doRequest(app, 0, 2)
            fail("a window that ends before it starts is refused")
        } catch (e: TordanorServerException) {
            // The service's 400 for a reversed window arrives as TordanorServerException with that
            // code.
            assertEquals(400, e.code)
        }
    }

    @Test
    fun libraryRecordsAreFilteredSortedAndPaged() {
        // Filter times are in seconds, while DAY_START is in milliseconds.
        val seconds = DAY_START / 1000
        val filter = BaseFilterEntity(listOf(1, 2), BaseTimeFilterEntity(seconds + 8 * 3600, "lte"), BaseTimeFilterEntity(seconds + 1800, "gte"))
        val content = engine.getLibraryRecords(FilterRequest(1, 2, createSortParamForLibraryFilterRequest("stop", "desc"), filter), null).payload!!

        assertEquals(listOf(101L, 104L), content.content.map { it.id })
        // Four records match. With two records a page, page 1 sorted by stop descending holds ids
        // 101 and 104.
        assertEquals(listOf(1, 2, 2), listOf(content.number, content.totalPages, content.numberOfElements))
        assertEquals(4L, content.totalElements)
        // A null field and order fall back to start ascending.
        assertEquals("start,asc", createSortParamForLibraryFilterRequest(null, null))

        server.close()
        try {
            // With the server closed, the IOException reaches the caller unwrapped.
            engine.getLibraryRecords(FilterRequest(0, 2, "start,asc", filter), null)
            fail("a broken connection throws")
        } catch (expected: IOException) {
        }
    }

    /**
     * Counts every ping notice in the test, to show that no second one comes.
     */
    private val notices = AtomicInteger()

    private fun ping(): Pair<CountDownLatch, kotlinx.coroutines.Job> {
        val pinged = CountDownLatch(1)
        return pinged to pingToServerWithCoroutines(app, object : CheckConnectionListener {
            override fun onPingCompleted() {
                notices.incrementAndGet()
                pinged.countDown()
            }
        })
    }

    @Test
    fun pingNotifiesOnceTheHostAnswersAndKeepsTryingUntilThen() {
        // Binds a free port and closes it again, so nothing listens there and pings fail.
        val port = ServerSocket(0).use { it.localPort }
        engine.workingHost = "http://127.0.0.1:$port/"
        val (pinged, job) = ping()
        assertFalse(pinged.await(2500, TimeUnit.MILLISECONDS))
        // Starting the service on that port must bring the notice within five seconds, which shows
        // the ping kept retrying.
        TvServiceStandIn(port = port).use { assertTrue(pinged.await(5, TimeUnit.SECONDS)) }
        runBlocking { job.join() }
        // The job ends after the first answer, with a single notice.
        assertEquals(1, notices.get())
    }

    @Test
    fun cancelledPingNeverNotifies() {
        val (pinged, job) = ping()
        // The host here is a running server, so the cancel must stop the ping before any answer is
        // handled.
        job.cancel()
        assertFalse(pinged.await(2, TimeUnit.SECONDS))
    }
}
