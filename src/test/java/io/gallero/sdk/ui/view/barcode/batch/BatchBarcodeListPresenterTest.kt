/*
 * Checks the batch list presenter through a recording view and navigator, a real
 * BarcodeScanningSession and a TestScheduler that holds back mapping work until triggered. The
 * tests expect one item kept per non-empty scan, and repeats of the same format and text dropped.
 * They expect mapping to run on the scheduler, with deletions, failures and pause respected.
 */
package io.gallero.sdk.ui.view.barcode.batch

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeFormattedData
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListPresenter.NewBarcodeProcessed
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class BatchBarcodeListPresenterTest {
    private val session = BarcodeScanningSession()
    private val commands = mutableListOf<Any>()
    private val view = RecordingView()
    /**
     * Queued mapping runs only on triggerActions, so a test can read the list before and after
     * mapping.
     */
    private val scheduler = TestScheduler()

    private class RecordingView : IBatchBarcodeListView {
        lateinit var user: IBatchBarcodeListView.Listener
        lateinit var shown: IBatchBarcodeListView.State
        // The !! holds only if the subject was created with a value, as DEFAULT creates it with an
        // empty list.
        val items get() = shown.barcodes.value!!

        override fun setListener(listener: IBatchBarcodeListView.Listener) {
            user = listener
        }

        override fun setState(state: IBatchBarcodeListView.State) {
            shown = state
        }
    }

    /**
     * Resumes at once, so the view already has its listener and state before any scan.
     */
    private fun open(mapper: FormattedBarcodeDataMapper? = null) =
        BatchBarcodeListPresenter(Navigator { commands += it }, mapper, session, scheduler).also { it.resume(view) }

    private fun scan(vararg texts: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) =
        session.onBarcodeScanningResult(BarcodeScanningResult(texts.map { BarcodeItem(format, it, it.toByteArray()) }))

    private fun texts() = view.items.map { it.text }

    @Test
    fun openListHandsViewListenerAndEmptyStateAndTakesScans() {
        // The presenter is expected to hand itself to the view as the listener.
        assertSame(open(), view.user)
        assertEquals(emptyList<String>(), texts())
        scan("a")
        assertEquals(listOf("a"), texts())
    }

    @Test
    fun scanWithoutMapperFormatsFirstBarcodeAndSkipsEmptyResultsAndRepeats() {
        open()
        // Expected trace: only "a" of this result is kept, the empty result adds nothing, the
        // repeated QR "a" is dropped, and EAN_13 "a" is new, so there are two items and two
        // NewBarcodeProcessed commands.
        scan("a", "b")
        scan()
        scan("a")
        scan("a", format = BarcodeFormat.EAN_13)
        assertEquals(listOf(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13), view.items.map { it.barcodeFormat })
        assertEquals(BarcodeFormattedData("QR_CODE", "a"), view.items[0].formattedData)
        assertEquals(listOf(NewBarcodeProcessed::class, NewBarcodeProcessed::class), commands.map { it::class })
    }

    @Test
    fun scanWithMapperSwapsInMappedCopyKeepsFailedOnesAndRestoresNoDeletedOne() {
        // check throws for "a", so that mapping fails and its item must stay unformatted.
        open { check(it.text != "a"); BarcodeFormattedData("mapped", it.text) }
        scan("a")
        scan("b")
        scan("c")
        // "c" is deleted while its mapping is still queued, and it must not come back once that
        // mapping runs.
        view.user.deleteScannedBarcode(view.items[2])
        assertNull(view.items[1].formattedData)
        scheduler.triggerActions()
        assertEquals(listOf(null, BarcodeFormattedData("mapped", "b")), view.items.map { it.formattedData })
    }

    @Test
    fun mappingsOnAnotherThreadLoseNoScans() {
        // Schedulers.single() maps on another thread while scans keep arriving, so swapping in
        // mapped copies must lose none of them.
        BatchBarcodeListPresenter(Navigator {}, { BarcodeFormattedData("", "") }, session, Schedulers.single()).resume(view)
        repeat(5000) { scan("$it") }
        assertEquals(5000, view.items.size)
    }

    @Test
    fun openDetailsDropScansWithoutNavigating() {
        open()
        view.user.detailsOpened()
        scan("a")
        assertEquals(emptyList<Any>(), commands)
        view.user.detailsClosed()
        scan("a")
        assertEquals(listOf("a"), texts())
    }

    @Test
    fun deleteRemovesTheItem() {
        open()
        scan("a")
        scan("b")
        view.user.deleteScannedBarcode(view.items[0])
        assertEquals(listOf("b"), texts())
    }

    @Test
    fun clearEmptiesTheList() {
        open()
        scan("a")
        view.user.clearClick()
        assertEquals(emptyList<String>(), texts())
    }

    @Test
    fun submitHandsNavigatorTheList() {
        open()
        scan("a")
        view.user.submitButtonClick()
        assertEquals(BatchBarcodeListPresenter.BarcodesScanFinished(view.items), commands.last())
    }

    @Test
    fun pauseStopsScansAndMappingsAndResumeHandsTheSameList() {
        val presenter = open { BarcodeFormattedData("", "") }
        scan("a")
        // The mapping queued before pause is expected to be dropped, and the scan made while
        // paused ignored.
        presenter.pause()
        scheduler.triggerActions()
        scan("b")
        val newView = RecordingView()
        presenter.resume(newView)
        // The new view must be given the very same State object, so the list survives the change
        // of view.
        assertSame(view.shown, newView.shown)
        assertNull(newView.items.single().formattedData)
        scan("b")
        assertEquals(2, newView.items.size)
    }
}
