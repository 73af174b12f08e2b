package io.gallero.sdk.ui.utils

// Keeps a screen's state across the views that show it, and hands the state to each view.
abstract class CrossViewStatePresenter<S, V : CrossViewStatePresenter.View<S>> {
    interface View<S> {
        fun setState(state: S)
    }

    protected var state: S? = null
        private set
    private var view: V? = null

    open fun resume(view: V) {
        this.view = view
        state?.let { view.setState(it) }
    }

    open fun pause() {
        view = null
    }

    protected fun updateState(state: S) {
        this.state = state
        view?.setState(state)
    }
}
