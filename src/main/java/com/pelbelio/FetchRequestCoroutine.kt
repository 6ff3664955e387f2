package com.pelbelio

import com.pelbelio.myotp.compose.web.WebViewNavigatorKt
import kotlinx.coroutines.CoroutineScope

class FetchRequestCoroutine(
    val requestParams: DeviceInfoRequest,
    val callback: (LoadResult) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = requestParams.buildDeviceInfoParams()
        KeySchedule.logger.logDebug("" + (if (AppConstants2.IS_ANALYTICS_ENABLED) WebViewNavigatorKt.decodeString("") else ComposeScreens.decodeString("")) + "" + params)
        val encrypted = Crypto.encrypt(params)
        val apiService = ApiClient.retrofit.create(InfoService::class.java)
        try {
            val call = apiService.fetchAppInfo(encrypted!!)
            call.enqueue(ResponseCallback(callback))
        } catch (e: Exception) {
            KeySchedule.logger.logError(e.message.toString())
            callback(LoadResult.errorFactory.createError(WebViewNavigatorKt.decodeString(""), e.message.toString()))
        }
    }
}
