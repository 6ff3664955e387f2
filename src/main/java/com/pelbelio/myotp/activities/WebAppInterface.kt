package com.pelbelio.myotp.activities

import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.pelbelio.myotp.compose.web.decodeWebText

/** The JavaScript bridge HybridWebActivity adds to its WebView; it holds the screen and the WebView the page calls back into. */
class WebAppInterface(private val activity: HybridWebActivity, private val webView: WebView) {

    /** The OTP registration page hands the phone number and carrier on to OtpInitializeActivity, under the extras it reads. */
    @JavascriptInterface
    fun startOtpRegistration(phoneNo: String, carrierName: String) {
        // JavaScript calls arrive on a WebView thread, not the main thread; the only work done
        // here is startActivity.
        activity.startActivity(Intent(activity, OtpInitializeActivity::class.java)
            .putExtra(decodeWebText(""), phoneNo)
            .putExtra(decodeWebText(""), carrierName))
    }
}
