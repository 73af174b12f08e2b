package io.gallero.sdk.ui.utils.navigator

// Handed in by the library's caller; gets the commands that the presenters navigate with.
fun interface Navigator {
    fun navigate(command: Any)
}
