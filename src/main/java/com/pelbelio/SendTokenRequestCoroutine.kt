/*
 * Sends an already-built parameter string through InfoService and passes the reply to the
 * ReportSender, or a null result if an exception occurs before enqueue.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.web.decryptText

suspend fun sendToken(requestParam: String, callback: ReportSender) {
    val service = ApiClient.retrofit.create(InfoService::class.java)
    try {
        val response = service.fetchAppInfo(requestParam)
        response.enqueue(ReportResponseCallback(callback))
    } catch (e: Exception) {
        AppLog.logger.logException(e)
        callback.report(null, decryptText(""))
    }
}
