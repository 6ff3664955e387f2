/*
 * Builds the save-parameter string from a DeviceInfoRequest, encrypts it with Crypto and enqueues
 * it through InfoService, and StringResponseCallback delivers the parsed LoadResult to onResult.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.decodeText

// 발신 -> 발신 후 이벤트(enqueue) -> 결과 수신 + String
suspend fun sendDeviceInfo(
    infoModel: DeviceInfoRequest,
    onResult: (LoadResult) -> Unit
) {
    // This call is outside the try, so a validation RuntimeException reaches the caller, not
    // onResult.
    val infoParam = infoModel.buildDeviceInfoSaveParams()
    AppLog.logger.logDebug("${if (AppConfig.IS_ANALYTICS_ENABLED) decrypt("") else decodeText("")}$infoParam")
    val encryptedInfo = Crypto.encrypt(infoParam)
    val service = ApiClient.retrofit.create(InfoService::class.java)
    try {
        val response = service.fetchAppInfo(encryptedInfo!!)
        response.enqueue(StringResponseCallback(onResult))
    } catch (e: Exception) {
        AppLog.logger.logError("${e.message}")
        onResult(LoadResult.parser.createError(decrypt(""), "${e.message}"))
    }
}
