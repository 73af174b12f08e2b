package io.gallero.sdk.barcode.entity

// What a FormattedBarcodeDataMapper gets to format a barcode.
class UnspecifiedRawBitmapData(
    val barcodeFormat: BarcodeFormat,
    val text: String,
    val rawBytes: ByteArray
)
