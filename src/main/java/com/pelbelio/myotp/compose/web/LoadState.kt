/*
 * Load phases are initializing, loading with progress, and finished, and the toString of Loading
 * prints just the progress number.
 */
package com.pelbelio.myotp.compose.web

sealed class LoadState {
    data object Initializing : LoadState()
    data class Loading(val progress: Float) : LoadState() {
        override fun toString(): String {
            return progress.toString()
        }
    }
    data object Finished : LoadState()
}
