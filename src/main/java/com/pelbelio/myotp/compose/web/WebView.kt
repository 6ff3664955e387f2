/*
 * Wraps an Android WebView in Compose, driven by a WebViewState. The factory creates the view,
 * gives both clients the state and publishes the view to the state and the navigator. A
 * LaunchedEffect then loads state.page whenever the view or the page changes, and system back goes
 * to the navigator.
 */
package com.pelbelio.myotp.compose.web

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.activity.compose.BackHandler
import com.pelbelio.BrowserWebViewClient

/**
 * A WebView hosted in Compose: it shows [state]'s page, reports the page's progress, title and errors
 * to [state] through the two clients, and lets [navigator] load pages and go back.
 */
@Composable
fun ComposeWebView(
    state: WebViewState,
    modifier: Modifier = Modifier,
    captureBackPresses: Boolean = true,
    navigator: WebViewNavigator = rememberWebViewNavigator(),
    onCreated: (WebView) -> Unit = {},
    webViewClient: BrowserWebViewClient = remember { BrowserWebViewClient() },
    webChromeClient: ChromeClient = remember { ChromeClient() },
) {
    val webView = state.webView

    // Back presses are taken only while capture is enabled and the WebView has history; otherwise
    // they fall through to the screen.
    BackHandler(captureBackPresses && navigator.canGoBack()) {
        navigator.navigateBack()
    }

    // Nothing is loaded until the factory has stored the WebView in state.
    webView?.let { view ->
        LaunchedEffect(view, state.page) {
            // A Url that is already showing is not loaded again, so rerunning the effect does not
            // restart the page. NavigatorOnly leaves all loading to the navigator.
            when (val content = state.page) {
                is WebContent.Url -> if (view.url != content.url) view.loadUrl(content.url, content.additionalHttpHeaders)
                is WebContent.Data -> view.loadDataWithBaseURL(content.baseUrl, content.data, content.mimeType, content.encoding, content.historyUrl)
                is WebContent.Post -> view.postUrl(content.url, content.postData)
                is WebContent.NavigatorOnly -> {}
            }
        }
    }

    AndroidView(
        factory = { context ->
            WebView(context).apply {
                onCreated(this)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                state.savedState?.let { restoreState(it) }
                // Both clients get the state before they are attached, because the
                // BrowserWebViewClient callbacks write to its lateinit state.
                webChromeClient.state = state
                webViewClient.state = state
                this.webChromeClient = webChromeClient
                this.webViewClient = webViewClient
            }.also {
                state.webView = it
                // onRelease takes the view back from the navigator, so its calls do nothing once
                // the view is gone.
                navigator.webView = it
            }
        },
        modifier = modifier,
        onRelease = { navigator.webView = null },
    )
}

/**
 * Keyed on url, so a new url gives a fresh state and the old page's status is discarded.
 */
@Composable
fun rememberWebViewState(url: String): WebViewState = remember(url) { WebViewState(WebContent.Url(url)) }

// Hidden-string decoders of this package: the encoded literals are not restored here, so each passes its argument through.
fun decodeWebText(encoded: Any): String = encoded as String
fun decodeWebView(encoded: Any): String = encoded as String
fun decodeWebViewString(encoded: Any): String = encoded as String
fun decodeWebString(encoded: Any): String = encoded as String
fun decodeString(encoded: Any): String = encoded as String
fun decodeText(encoded: Any): String = encoded as String
fun decryptText(encoded: Any): String = encoded as String
fun unscrambleText(encoded: Any): String = encoded as String
fun webViewText(encoded: Any): String = encoded as String
