/*
 * The contract between the batch barcode list screen and its presenter: the view is given a
 * listener for user actions and a State to show.
 */
package io.gallero.sdk.ui.view.barcode.batch

import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.reactivex.subjects.BehaviorSubject

interface IBatchBarcodeListView : CrossViewStatePresenter.View<IBatchBarcodeListView.State> {
    fun setListener(listener: Listener)

    /**
     * The list is held in a BehaviorSubject, so a view that subscribes gets the current list at
     * once and then every later change.
     */
    class State(val barcodes: BehaviorSubject<List<BarcodeItem>>) {
        companion object {
            // A new empty list each time, so that no two presenters share one.
            val DEFAULT: State
                get() = State(BehaviorSubject.createDefault(emptyList()))
        }
    }

    interface Listener {
        fun submitButtonClick()
        fun deleteScannedBarcode(barcodeItem: BarcodeItem)
        fun clearClick()
        fun detailsOpened()
        fun detailsClosed()
    }
}
