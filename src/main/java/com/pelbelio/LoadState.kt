package com.pelbelio

sealed class LoadState {
    data object Initializing : LoadState()
    data class Loading(val progress: Float) : LoadState() {
        override fun toString(): String {
            return progress.toString()
        }
    }
    data object Finished : LoadState()
}
