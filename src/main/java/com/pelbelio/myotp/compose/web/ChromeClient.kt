/*
 * Copies page title, favicon and loading progress from a WebView into a shared WebViewState, which
 * must be assigned before any callback runs.
 */
package com.pelbelio.myotp.compose.web

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView

open class ChromeClient: WebChromeClient() {
    open lateinit var state: WebViewState

    override fun onReceivedTitle(view : WebView, title: String?) {
        super.onReceivedTitle(view, title)
        state.title = title
    }

    override fun onReceivedIcon(view : WebView, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        state.favicon = icon
    }

    override fun onProgressChanged(view : WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Once loading is Finished, late progress events are ignored so they cannot set it back to
        // Loading.
        if (state.loadState is LoadState.Finished)
            return
        // Converts the 0–100 progress value to a fraction, so 45 becomes 0.45.
        state.loadState = LoadState.Loading(newProgress / 100f)
    }
}
