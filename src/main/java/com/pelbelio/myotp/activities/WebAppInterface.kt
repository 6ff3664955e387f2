package com.pelbelio.myotp.activities

import android.webkit.WebView

/** The JavaScript bridge HybridWebActivity adds to its WebView; it holds the screen and the WebView the page calls back into. */
class WebAppInterface(private val activity: HybridWebActivity, private val webView: WebView)
