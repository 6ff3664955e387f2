/*
 * Retrofit callback for String responses that turns each outcome into a LoadResult for
 * resultHandler. A successful body is decrypted with Crypto and parsed, while a non-2xx code or a
 * transport failure becomes an error result carrying the code or the exception message.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.decryptText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// GET 방식 callback
class StringResponseCallback(
    private val resultHandler: (LoadResult) -> Unit
) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (response.isSuccessful) {
            // 1. wrappedString 객체 받기
            val wrappedString = response.body()
            AppLog.logger.logDebug("reqeust successed: $wrappedString")
            // 2. wrappedString 에서 실제 데이터 뽑아내기기
            val finalString = Crypto.decrypt(wrappedString)

            AppLog.logger.logDebug("get method response from ${if (AppConfig.IS_ANALYTICS_ENABLED) decrypt("") else decryptText("")} server : $finalString")

            // If Crypto.decrypt returns null, the !! throws here and resultHandler is not called.
            resultHandler(LoadResult.parser.parseResponse(finalString!!))
        } else {
            AppLog.logger.logError("Request failed: ${response.code()}")
            resultHandler(LoadResult.parser.createError(decrypt(""), "Request failed: ${response.code()}"))
        }
    }

    /**
     * Called for transport-level failures such as no connection, not for HTTP error codes.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        AppLog.logger.logError("Network request failed message: ${t.message}")
        resultHandler(LoadResult.parser.createError(decryptText(""), "Network request failed message: ${t.message}"))
    }
}
