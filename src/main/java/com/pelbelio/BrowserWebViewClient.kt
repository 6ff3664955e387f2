/*
 * Copies WebView page events into the shared WebViewState, so composables that read that state see
 * whether a page is loading, finished or has failed.
 */
package com.pelbelio

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelbelio.myotp.compose.web.LoadState
import com.pelbelio.myotp.compose.web.WebViewError
import com.pelbelio.myotp.compose.web.WebViewState

/** The WebViewClient of ComposeWebView: keeps its WebViewState's address, load state and errors up to date. */
open class BrowserWebViewClient : WebViewClient() {
    /**
     * Must be assigned before the WebView fires any callback, as ComposeWebView does in its
     * factory; reading it unassigned throws.
     */
    open lateinit var state: WebViewState

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        state.loadState = LoadState.Loading(0.0f)
        // Starting a new page clears the previous page's errors, title and icon, so they are never
        // shown against the new page.
        state.errors.clear()
        state.title = null
        state.favicon = null
        state.url = url
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        state.loadState = LoadState.Finished
        state.url = url
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Errors that arrive without an error object are dropped.
        if (error != null) {
            state.errors.add(WebViewError(request, error))
        }
    }
}
