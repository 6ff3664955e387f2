package com.pelbelio

import android.os.Handler
import android.os.Looper
import com.pelbelio.myotp.compose.web.decryptText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The encrypted request channel (BaseActivity.sendRequest): encrypts the request, sends it through
 * sendToken and hands the outcome to the caller's ResultCallback on the main thread.
 * A response, decrypted (null when it cannot be), goes to onResponse(response, tag, extra);
 * a transport error or a failed HTTP status to onError(error, tag, extra).
 */
class ReportSender(
    private val handler: ResponseHandler,
    private val callback: ResultCallback,
    private val tag: String,
    private val extra: String?,
) {
    fun send(data: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Encryption also runs on the IO dispatcher; any exception it throws becomes an
                // error report.
                sendToken(Crypto.encrypt(data), this@ReportSender)
            } catch (e: Exception) {
                AppLog.logger.logException(e)
                report(null, decryptText(""))
            }
        }
    }

    fun report(response: String?, error: String?) {
        // Posted to the main looper, so callbacks run on the UI thread in the order they were
        // posted.
        Handler(Looper.getMainLooper()).post {
            // A null error selects onResponse; any non-null error goes to onError, whatever its
            // text.
            if (error == null) {
                callback.onResponse(response, tag, extra)
            } else {
                callback.onError(error, tag, extra)
            }
        }
    }
}
