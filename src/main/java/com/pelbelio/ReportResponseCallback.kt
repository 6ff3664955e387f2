/*
 * Retrofit callback that turns a string response into a report on sender. A successful body is
 * decrypted with Crypto and passed as the first argument with a null error. An HTTP error status
 * or a network failure passes null with an error message instead.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.web.decodeString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportResponseCallback(val sender: ReportSender) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (!response.isSuccessful) {
            AppLog.logger.logError("Request failed: ${response.code()}")
            sender.report(null, decodeString(""))
            // The early return keeps an error response's body away from decryption.
            return
        }
        // Retrofit can give a null body even on success, and it is handed to decrypt as is.
        val encryptedBody = response.body()
        AppLog.logger.logDebug("reqeust successed: $encryptedBody")
        val decryptedResponse = Crypto.decrypt(encryptedBody)
        AppLog.logger.logDebug("get method response from ${if (AppConfig.IS_ANALYTICS_ENABLED) decodeString("") else com.pelbelio.myotp.compose.header.decodeString("")}" + " server : " + decryptedResponse)
        sender.report(decryptedResponse, null)
    }

    override fun onFailure(call: Call<String>, error: Throwable) {
        AppLog.logger.logDebug("Network request failed message: ${error.message}")
        AppLog.logger.logException(Exception(error))
        sender.report(null, decodeString(""))
    }
}
