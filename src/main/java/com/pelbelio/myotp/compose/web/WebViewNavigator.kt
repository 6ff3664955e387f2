package com.pelbelio.myotp.compose.web

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Loads pages into, and goes back in, the WebView that ComposeWebView created for it. */
class WebViewNavigator {
    /**
     * Set by ComposeWebView's factory and cleared on release. While it is null, every call does
     * nothing.
     */
    var webView: WebView? = null

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun navigateBack() {
        webView?.goBack()
    }
}

@Composable
fun rememberWebViewNavigator(): WebViewNavigator = remember { WebViewNavigator() }

// Hidden-string decoder: passes its argument through.
fun decodeWebViewNavigator(encoded: Any): String = encoded as String
