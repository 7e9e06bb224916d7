/*
 * Tests VideoPagingKeeper, which stores LibraryRecord pages by number and calls back on loads and
 * readiness. It also tests VideoPagingSwitcherLogic, which moves the current video through the
 * kept pages, wrapping at both ends, and reports pages to load. The last test makes the switcher
 * the engine's DataLoader.
 */
package com.tordanor.android

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic
import com.tordanor.android.stubs.TvServiceStandIn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import rx.android.schedulers.AndroidSchedulers

typealias RecordsPage = BaseResponseData<Content<LibraryRecord>>

@RunWith(RobolectricTestRunner::class)
class VideoPagingTest {
    /** Page [number] of [totalPages], three videos a page, ids from number * 3 + 1. */
    private fun page(number: Int, totalPages: Int = 3) = Content(
        (1L..3L).map { LibraryRecord(number * 3 + it, TVChannel(1, null), LibraryRecordStatus.RECORDED, 0, 0, "video ${number * 3 + it}") },
        number, totalPages, totalPages * 3L, 3
    )

    @Test
    fun keeperTakesPagesAndIsReadyByItsRule() {
        val keeper = VideoPagingKeeper<LibraryRecord, Any>()
        var ready = 0
        var loaded = 0
        keeper.setOnFirstMediaDataAdded { ready++ }
        keeper.setOnLoadedPage { loaded++ }
        keeper.addMediaData(page(0, 4))
        keeper.addMediaData(BaseResponseData(page(3, 4)))
        // Pages 0 and 3 of four give no ready call yet. The page wrapped in BaseResponseData is
        // still stored, as getElement(3, 0) shows later.
        assertEquals(0, ready)
        keeper.addMediaData(page(1, 4))
        keeper.addMediaData(page(2, 4))
        // Adding pages 1 and 2 brings the count to 2.
        assertEquals(2, ready)
        keeper.addMediaData("not a page")
        // A non-page value is neither stored nor counted, so there are four loads for four pages.
        assertEquals(4, loaded)
        assertEquals("video 10", keeper.getElement(3, 0).name)

        keeper.addMediaData(Content(page(0).content, 0, 1, 3, 3))
        // A one-page Content counts as ready at once.
        assertEquals(3, ready)
    }

    private val asked = mutableListOf<Int>()
    private val switched = mutableListOf<Long>()

    /** A switcher on the first video of [pages] loaded pages of three, that records its switches and the pages it asks for. */
    private fun switcher(pages: Int): VideoPagingSwitcherLogic<LibraryRecord, Any> {
        // Each keeper holds pages 0 to pages - 1 of three, and the current video is id 1.
        val keeper = VideoPagingKeeper<LibraryRecord, Any>()
        (0 until pages).forEach { keeper.addMediaData(page(it)) }
        return VideoPagingSwitcherLogic<LibraryRecord, Any>(keeper.getElement(0, 0)).apply {
            setDataKeeper(keeper)
            setLogicListener { switched += it.id }
            addOnLoadListener { asked += it }
        }
    }

    @Test
    fun switcherStepsWithinAcrossAndRoundPagesAndAsksForNeighbours() {
        val logic = switcher(3)
        // Up from the first video wraps to id 9, the last of page 2.
        assertEquals(listOf("video 9", "video 2"), listOf(logic.nameVideoUp, logic.nameVideoDown))

        repeat(3) { logic.switchVideoDown() }
        repeat(4) { logic.switchVideoUp() }
        logic.switchVideoDown()
        // Down from 1 goes 2, 3, 4, crossing into page 1. Up four times goes 3, 2, 1, then wraps
        // to 9. Down from 9 wraps to 1.
        assertEquals(listOf(2L, 3, 4, 3, 2, 1, 9, 1), switched)
        // Pages already kept are asked for again, so the sequence has repeats; all of them lie
        // within 0 to 2.
        assertEquals(listOf(2, 1, 2, 1, 2, 1, 0, 2, 2, 1, 2, 1, 2, 1, 1, 0, 2, 1), asked)
    }

    @Test
    fun switcherStaysWhereThePageIsNotLoaded() {
        val logic = switcher(2)
        // Page 2, the last of three, is not loaded, so there is no name above the first video.
        assertNull(logic.nameVideoUp)

        logic.switchVideoUp()
        // The listener still hears the unchanged video 1.
        assertEquals(listOf(1L), switched)
        assertEquals(listOf(2, 1, 1, 0), asked)
    }

    @Test
    fun engineLoadsThePagesThatTheSwitcherAsksFor() = TvServiceStandIn().use { server ->
        val app = RuntimeEnvironment.getApplication() as ApplicationTordanor
        val requestEngine = RequestEngine.getInstance(app).apply { workingHost = server.url }
        // Channels 1 to 3 with time bounds 0 and Long.MAX_VALUE, so no record is cut out by time.
        val filter = BaseFilterEntity(listOf(1, 2, 3), BaseTimeFilterEntity(Long.MAX_VALUE, "lte"), BaseTimeFilterEntity(0, "gte"))
        val requests = object : PaginationEngineOld.DoRequest<RecordsPage> {
            override fun getOnResponseListener() = null

            override fun doRequest(appTordanor: AppTordanor, offset: Int, limitOnPage: Int) = requestEngine.getLibraryRecords(
                FilterRequest(offset, limitOnPage, createSortParamForLibraryFilterRequest(null, null), filter), onResponseListener)

            override fun response(data: RecordsPage) {}

            override fun error(t: Throwable) = throw t
        }
        val keeper = VideoPagingKeeper<LibraryRecord, RecordsPage>()
        // The starting video is fetched synchronously: the first record of page 0.
        val logic = VideoPagingSwitcherLogic<LibraryRecord, RecordsPage>(requests.doRequest(app, 0, 3).payload!!.content[0])
        logic.setDataKeeper(keeper)
        val engine = PaginationEngineOld(app, logic, requests, 3, 0)
        engine.pagingObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(engine.createSubscriber(keeper))
        awaitUntil { keeper.getPageList(0) != null }

        logic.switchVideoDown()
        // After one step down, the engine must also have loaded page 1 and page 2, the page
        // reached by wrapping.
        awaitUntil { keeper.getPageList(1) != null && keeper.getPageList(2) != null }
        logic.switchVideoUp()
        logic.switchVideoUp()
        // Up twice from the second video passes the first and wraps to the last record, id 107.
        assertEquals(107L, logic.currentVideo.id)
        assertEquals(listOf(3, 3, 2), (0..2).map { keeper.getPageList(it).size })
    }
}
