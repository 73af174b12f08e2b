/*
 * The barcodes from one scan, which may be none or several.
 */
package io.gallero.sdk.barcode.entity

class BarcodeScanningResult(val barcodeItems: List<BarcodeItem>)
