package io.gallero.sdk.ui.view.barcode

import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

// Carries scan results from the scanner to the screens that observe them.
class BarcodeScanningSession
    @Inject
    constructor() {
        private val results = PublishSubject.create<BarcodeScanningResult>()

        fun observeBarcodeScanningResults(): Observable<BarcodeScanningResult> = results

        // Called by the scanner for each scan result.
        fun onBarcodeScanningResult(result: BarcodeScanningResult) {
            results.onNext(result)
        }
    }
