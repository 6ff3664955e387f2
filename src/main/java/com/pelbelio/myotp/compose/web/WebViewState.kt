/*
 * Holds the observable state of one web view for Compose. Each property reads and writes its own
 * private snapshot state, so composables that read url, page, loadState, title, favicon or webView
 * recompose when that value changes. isLoading is derived from loadState. savedState is a plain
 * field whose changes do not trigger recomposition, and errors is a snapshot list that collects
 * WebViewError entries.
 */
package com.pelbelio.myotp.compose.web

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

class WebViewState(page: WebContent) {
    private val urlState = mutableStateOf<String?>(null)
    private val pageState = mutableStateOf(page)
    private val loadStateState = mutableStateOf<LoadState>(LoadState.Initializing)
    private val titleState = mutableStateOf<String?>(null)
    private val faviconState = mutableStateOf<Bitmap?>(null)
    private val webViewState = mutableStateOf<WebView?>(null)

    var url: String?
        get() = urlState.value
        set(value) {
            urlState.value = value
        }

    var page: WebContent
        get() = pageState.value
        set(value) {
            pageState.value = value
        }

    var loadState: LoadState
        get() = loadStateState.value
        set(value) {
            loadStateState.value = value
        }

    /**
     * True for every load state except Finished, including Initializing before any load starts.
     */
    val isLoading: Boolean
        get() = loadState !is LoadState.Finished

    var title: String?
        get() = titleState.value
        set(value) {
            titleState.value = value
        }

    var favicon: Bitmap?
        get() = faviconState.value
        set(value) {
            faviconState.value = value
        }

    var webView: WebView?
        get() = webViewState.value
        set(value) {
            webViewState.value = value
        }

    /**
     * A plain var rather than snapshot state, so writing it does not notify readers.
     */
    var savedState: Bundle? = null

    val errors = mutableStateListOf<WebViewError>()
}
