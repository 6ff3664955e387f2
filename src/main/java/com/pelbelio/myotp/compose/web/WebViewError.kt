/*
 * Pairs a WebView resource error with the request that caused it, which may be null.
 */
package com.pelbelio.myotp.compose.web

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

data class WebViewError(
    val request: WebResourceRequest?,
    val error: WebResourceError,
)
