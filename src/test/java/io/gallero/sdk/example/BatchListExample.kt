/*
 * Drives the batch list presenter from standard input with no real UI, printing every list change
 * and every navigation command.
 */
package io.gallero.sdk.example

import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListPresenter
import io.gallero.sdk.ui.view.barcode.batch.IBatchBarcodeListView
import io.reactivex.schedulers.Schedulers

// Each line of standard input is one scan result: "FORMAT text" is one barcode, an empty line
// none. At the end of input the list is submitted.
fun main() {
    val session = BarcodeScanningSession()
    // Only BarcodesScanFinished carries barcodes, so for any other command the description after
    // the class name is empty.
    val navigator = Navigator { command ->
        val barcodes = (command as? BatchBarcodeListPresenter.BarcodesScanFinished)?.barcodes
        println(command.javaClass.simpleName + " " + describe(barcodes.orEmpty()))
    }
    // This is set only when the presenter calls setListener during resume, and it is read after
    // all input is consumed.
    lateinit var viewListener: IBatchBarcodeListView.Listener
    BatchBarcodeListPresenter(navigator, null, session, Schedulers.io()).resume(object : IBatchBarcodeListView {
        override fun setListener(listener: IBatchBarcodeListView.Listener) {
            viewListener = listener
        }

        override fun setState(state: IBatchBarcodeListView.State) {
            // Prints the current list straight away and again after each change.
            state.barcodes.subscribe { println("List: " + describe(it)) }
        }
    })
    generateSequence(::readLine).forEach { line ->
        val (format, text) = line.split(" ", limit = 2) + ""
        val items = if (line.isEmpty()) emptyList() else listOf(BarcodeItem(BarcodeFormat.valueOf(format), text, text.toByteArray()))
        session.onBarcodeScanningResult(BarcodeScanningResult(items))
    }
    viewListener.submitButtonClick()
}

private fun describe(items: List<BarcodeItem>) =
    items.joinToString { "${it.barcodeFormat} ${it.text} (${it.formattedData})" }
