/*
 * Replaces the WebView's JavaScript confirm and alert boxes with a PopupDialog and answers the
 * page through the JsResult once a button is pressed.
 */
package com.pelbelio

import android.content.Context
import android.webkit.JsResult
import android.webkit.WebView

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.ChromeClient
import com.pelbelio.myotp.compose.web.decodeWebViewNavigator

class WebChromeClientImpl(private val context: Context) : ChromeClient() {

    /**
     * Returning true means the page's confirm waits until the dialog callback calls result.confirm
     * or result.cancel.
     */
    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        AppLog.debug(decrypt(""), "onJsConfirm called - message: $message")

        // With no result there is nothing to answer, so ChromeClient's own handling decides.
        if (result == null) {
            return super.onJsConfirm(view, url, message, result)
        }

        return try {

            val dialog = PopupDialog(context)
            dialog.showMessage(message ?: "")

            dialog.setDialogCallback(object : DialogCallback {
                // The primary button cancels and the secondary button confirms, so confirm() in
                // the page returns false or true respectively.
                override fun onPrimaryButtonClick() {
                    AppLog.debug(decrypt(""), decodeWebViewNavigator(""))
                    result.cancel()
                }

                override fun onSecondaryButtonClick() {
                    AppLog.debug(decrypt(""), decodeWebViewNavigator(""))
                    result.confirm()
                }
            })

            dialog.show()

            true

        } catch (e: Exception) {
            AppLog.logException(e)
            // Cancelling on failure keeps the page's confirm from staying unanswered.
            result.cancel()
            true
        }
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        AppLog.debug("===== CustomWebChromeClient onJsAlert called - message: $message")

        val dialog = PopupDialog(context)
        dialog.showMessage(message)

        dialog.hideButton(1)
        // Only the secondary button answers the alert. The primary callback is empty, and a null
        // result is skipped.
        dialog.setDialogCallback(object : DialogCallback {

            override fun onSecondaryButtonClick() {
                result?.confirm()
            }

            override fun onPrimaryButtonClick() {

            }
        })

        dialog.show()

        return true
    }
}
