package io.gallero.sdk.barcode.entity

// Handed in by the library's caller to format scanned barcodes.
fun interface FormattedBarcodeDataMapper {
    fun map(data: UnspecifiedRawBitmapData): BarcodeFormattedData
}
