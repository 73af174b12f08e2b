/*
 * The two barcode formats a scanned item can carry.
 */
package io.gallero.sdk.barcode.entity

enum class BarcodeFormat {
    EAN_13,
    QR_CODE
}
