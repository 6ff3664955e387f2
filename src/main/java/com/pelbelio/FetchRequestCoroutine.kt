/*
 * Serves as a coroutine body that builds device info parameters, logs them, encrypts them with
 * Crypto and sends them through InfoService.fetchAppInfo asynchronously. The response is routed to
 * a ResponseCallback wrapping callback. Exceptions raised while creating or enqueuing the call are
 * logged and reported to callback as an error LoadResult.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.web.decodeString
import kotlinx.coroutines.CoroutineScope

class FetchRequestCoroutine(
    val requestParams: DeviceInfoRequest,
    val callback: (LoadResult) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = requestParams.buildDeviceInfoParams()
        AppLog.logger.logDebug("" + (if (AppConfig.IS_ANALYTICS_ENABLED) decodeString("") else decodeString("")) + "" + params)
        val encrypted = Crypto.encrypt(params)
        val apiService = ApiClient.retrofit.create(InfoService::class.java)
        try {
            // If encryption returned null, the !! throws, and the catch below turns that into an
            // error result.
            val call = apiService.fetchAppInfo(encrypted!!)
            call.enqueue(ResponseCallback(callback))
        } catch (e: Exception) {
            AppLog.logger.logError(e.message.toString())
            callback(LoadResult.parser.createError(decodeString(""), e.message.toString()))
        }
    }
}
