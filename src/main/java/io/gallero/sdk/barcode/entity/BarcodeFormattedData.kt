/*
 * The title and text shown for a barcode once it is formatted.
 */
package io.gallero.sdk.barcode.entity

data class BarcodeFormattedData(val title: String, val text: String)
