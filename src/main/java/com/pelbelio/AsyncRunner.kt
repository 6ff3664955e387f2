package com.pelbelio

import android.os.Handler
import android.os.Looper
import com.pelbelio.myotp.compose.web.decodeString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Runs a device request (FetchRequestCoroutine) on the IO dispatcher and delivers its result on the main thread. */
class AsyncRunner {
    fun runAsyncOnIo(request: DeviceInfoRequest, callback: (LoadResult) -> Unit) {
        // Every result, success or error, is posted to the main looper so that callback can update
        // the UI.
        val onMain: (LoadResult) -> Unit = { result -> Handler(Looper.getMainLooper()).post { callback(result) } }
        // A new scope is made for each call, so no screen's lifecycle cancels the job.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                FetchRequestCoroutine(request, onMain).invoke(this)
            } catch (e: Exception) {
                AppLog.logger.logError(e.message.toString())
                onMain(LoadResult.parser.createError(decodeString(""), e.message.toString()))
            }
        }
    }
}
