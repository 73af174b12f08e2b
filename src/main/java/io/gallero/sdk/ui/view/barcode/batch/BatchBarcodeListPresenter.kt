/*
 * Collects scanned barcodes into a list held in the view state, skipping repeats with the same
 * format and raw bytes. On resume it subscribes to the scanning session and takes the first item
 * of each non-empty result. Each item is appended to the list, either with default data built from
 * its format name and text, or unmapped while the injected mapper runs on the background scheduler
 * and later swaps in the mapped item. All list writes lock the presenter, because the background
 * action also writes the list. Pause clears the subscriptions, and submit hands the current list
 * to the navigator.
 */
package io.gallero.sdk.ui.view.barcode.batch

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.gallero.sdk.barcode.entity.BarcodeFormattedData
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import java.util.Arrays
import javax.inject.Inject

class BatchBarcodeListPresenter
    @Inject
    constructor(
        private val navigator: Navigator,
        private val dataMapper: FormattedBarcodeDataMapper?,
        private val barcodeScanningSession: BarcodeScanningSession,
        @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler
    ) : CrossViewStatePresenter<IBatchBarcodeListView.State, IBatchBarcodeListView>(),
            IBatchBarcodeListView.Listener
    {
        // While true, incoming barcodes are dropped completely: nothing is appended and no
        // navigation event is sent.
        private var detailsOpened = false
        private val subscriptions = CompositeDisposable()

        override fun resume(view: IBatchBarcodeListView) {
            super.resume(view)
            view.setListener(this)
            // Only the first resume sets the default state, so later resumes keep the list
            // gathered so far.
            if (state == null) {
                updateState(IBatchBarcodeListView.State.DEFAULT)
            }
            // The duplicate check reads the list when each item arrives. A QR code whose bytes
            // match a listed QR code is skipped, but the same bytes under another format are kept.
            state?.let { state ->
                val newBarcodes =
                barcodeScanningSession.observeBarcodeScanningResults()
                .filter { result -> result.barcodeItems.isNotEmpty() }
                .map { result -> result.barcodeItems.first() }
                // skip barcodes that are already in the list
                .filter { newItem ->
                    state
                    .barcodes
                    .value!!
                    .none { scanned ->
                        scanned
                        .barcodeFormat == newItem
                        .barcodeFormat && Arrays
                        .equals(scanned.rawBytes, newItem.rawBytes)
                    }
                }
                // The composite is cleared on pause, so results are handled only between resume
                // and pause.
                subscriptions.add(newBarcodes.subscribe { processNewBarcode(it) })
            }
        }

        private fun processNewBarcode(newItem: BarcodeItem) {
            if (!detailsOpened) {
                if (dataMapper == null) {
                    processBarcodeWithDefaultMapper(newItem)
                } else {
                    processBarcodeWithMapper(newItem, dataMapper)
                }
                // This is sent right after the append, so the mapped data may still be pending.
                navigator.navigate(NewBarcodeProcessed())
            }
        }

        @Synchronized
        private fun processBarcodeWithMapper(newItem: BarcodeItem, mapper: FormattedBarcodeDataMapper) {
            state?.let { state ->
                state
                .barcodes
                .onNext(state
                .barcodes
                .value
                !! + newItem)
                // The item is first appended unmapped so that it shows at once. The action then
                // replaces it by equality once mapping ends.
                subscriptions.add(Completable
                .fromAction(BatchBarcodeListPresenterMapperAction(state, this, newItem, mapper))
                .subscribeOn(backgroundTaskScheduler)
                .subscribe())
            }
        }

        @Synchronized
        private fun processBarcodeWithDefaultMapper(newItem: BarcodeItem) {
            val barcodeItem = BarcodeItem(
                newItem,
            BarcodeFormattedData(newItem.barcodeFormat.name, newItem.text)
            )
            state?.let {
                it
                .barcodes
                .onNext(it
                .barcodes
                .value
                !! + barcodeItem)
            }
        }

        private class BatchBarcodeListPresenterMapperAction(
            private val state: IBatchBarcodeListView.State,
            private val presenter: BatchBarcodeListPresenter,
            private val item: BarcodeItem,
            private val mapper: FormattedBarcodeDataMapper
        ) :
            Action
        {
            override fun run() {
                try {
                    // If mapping throws, the empty catch leaves the unmapped item in the list.
                    val mappedData = mapper.map(item.toUnspecifiedRawBitmapData())
                    // This uses the same lock as the synchronized methods, so the replace cannot
                    // interleave with an append, delete or clear. If the item was deleted or
                    // cleared meanwhile, nothing matches and the list comes back unchanged.
                    synchronized(presenter) { state.barcodes.value?.let {
                        val barcode = BarcodeItem(
                            item,
                            mappedData
                        )
                        state
                        .barcodes
                        .onNext(presenter.run { it.replace(item, barcode) })
                    } }
                } catch (e: Exception) { }
            }
        }

        override fun pause() {
            super.pause()
            subscriptions.clear()
        }

        override fun submitButtonClick() {
            // Items still being mapped are handed over unmapped.
            state?.let { navigator.navigate(BarcodesScanFinished(it.barcodes.value !!)) }
        }

        @Synchronized
        override fun deleteScannedBarcode(barcodeItem: BarcodeItem) {
            // Subtracting an element removes only its first equal occurrence.
            state?.let { state -> state.barcodes.onNext(state.barcodes.value !! - barcodeItem) }
        }

        @Synchronized
        override fun clearClick() {
            state?.barcodes?.onNext(emptyList())
        }

        override fun detailsOpened() {
            detailsOpened = true
        }

        override fun detailsClosed() {
            detailsOpened = false
        }

        class NewBarcodeProcessed
        data class BarcodesScanFinished(val barcodes: List<BarcodeItem>)
        // Every element equal to the old one is swapped. The new list keeps the same length and
        // order.
        private fun <E> Iterable<E>.replace(old: E, new: E): List<E> =
        map { item -> if (item == old) new else item }
    }
