package com.pelbelio

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView

open class ChromeClient: WebChromeClient() {
    open lateinit var state: WebViewState

    override fun onReceivedTitle(view : WebView, title: String?) {
        super.onReceivedTitle(view, title)
        state.setTitle(title)
    }

    override fun onReceivedIcon(view : WebView, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        state.setFavicon(icon)
    }

    override fun onProgressChanged(view : WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (state.getLoadState() is LoadState.Finished)
            return
        state.setLoadState(LoadState.Loading(newProgress / 100f))
    }
}
