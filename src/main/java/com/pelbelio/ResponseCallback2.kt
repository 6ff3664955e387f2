package com.pelbelio

import com.pelbelio.myotp.compose.header.SettingsHeaderComposeKt
import com.pelbelio.myotp.compose.web.WebViewNavigatorKt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResponseCallback2(val sender: ReportSender) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        val encryptedBody = response.body()
        KeySchedule.logger.logDebug("reqeust successed: $encryptedBody")
        val decryptedResponse = Crypto.decrypt(encryptedBody)
        KeySchedule.logger.logDebug("get method response from ${if (AppConstants2.IS_ANALYTICS_ENABLED) WebViewNavigatorKt.decodeString("") else SettingsHeaderComposeKt.decodeString("")}" + " server : " + decryptedResponse)
        ReportSender.report(sender, decryptedResponse, null)
    }

    override fun onFailure(call: Call<String>, error: Throwable) {
        KeySchedule.logger.logDebug("Network request failed message: ${error.message}")
        KeySchedule.logger.logException(Exception(error))
        ReportSender.report(sender, null, WebViewNavigatorKt.decodeString(""))
    }
}
