/*
 * Retrofit callback that turns each outcome of a String request into a LoadResult for the supplied
 * lambda. A successful body is decrypted, logged and parsed by LoadResult.parser. An HTTP error or
 * transport failure becomes an error LoadResult from createError, with a code string and a message
 * naming the status code or exception message.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.header.decrypt
import com.pelbelio.myotp.compose.web.decodeString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResponseCallback(private val callback: (LoadResult) -> Unit) : Callback<String> {
    override fun onResponse(
        call: Call<String>,
        response: Response<String>,
    ) {
        if (response.isSuccessful) {
            val body = response.body()
            AppLog.logger.logDebug("reqeust successed: $body")
            val result = Crypto.decrypt(body)
            // The server label appears only in the log line and depends on whether analytics is
            // enabled.
            val serverTag = if (AppConfig.IS_ANALYTICS_ENABLED) decrypt("") else decodeString("")
            AppLog.logger.logDebug(
                "get method response from $serverTag server : $result",
            )
            callback.invoke(LoadResult.parser.parseResponse(result!!))
        } else {
            AppLog.logger.logError("Request failed: ${response.code()}")
            callback.invoke(
                LoadResult.parser.createError(decrypt(""), "Request failed: ${response.code()}"),
            )
        }
    }

    override fun onFailure(
        call: Call<String>,
        t: Throwable,
    ) {
        AppLog.logger.logError("Network request failed message: ${t.message}")
        callback.invoke(
            LoadResult.parser.createError(decodeString(""), "Network request failed message: ${t.message}"),
        )
    }
}
