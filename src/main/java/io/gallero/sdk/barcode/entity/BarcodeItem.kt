/*
 * One scanned barcode: its format, text and raw bytes, plus formatted data once it has been set.
 */
package io.gallero.sdk.barcode.entity

class BarcodeItem(
    val barcodeFormat: BarcodeFormat,
    val text: String,
    val rawBytes: ByteArray,
    // None until the barcode is formatted.
    val formattedData: BarcodeFormattedData? = null
) {
    /**
     * Copies the scanned fields and attaches the formatted data; the raw byte array is passed by
     * reference, not copied.
     */
    constructor(item: BarcodeItem, formattedData: BarcodeFormattedData) :
        this(item.barcodeFormat, item.text, item.rawBytes, formattedData)

    fun toUnspecifiedRawBitmapData() = UnspecifiedRawBitmapData(barcodeFormat, text, rawBytes)
}
