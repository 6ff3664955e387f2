/*
 * Runs the service's task termination and, if it throws, logs the message to two loggers without
 * rethrowing, then always invokes StopServiceCoroutine on the same service via the main
 * dispatcher.
 */
package com.pelbelio

import android.util.Log
import com.pelbelio.myotp.compose.web.webContentText
import com.pelbelio.myotp.compose.web.webViewText
import com.pelbelio.myotp.service.TaskTerminationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TaskTerminationCoroutine(private val service: TaskTerminationService) {
    suspend fun run() {
        try {
            service.terminateTasks()
        } catch (e: Exception) {
            // Because the exception is caught here, run() returns normally and callers cannot tell
            // that termination failed.
            AppLog.logger.logError(*arrayOf(webViewText(""), "${e.message}"))
            Log.e(webContentText(""), "${e.message}")
        } finally {
            // Runs on the main thread whether or not termination succeeded
            withContext(Dispatchers.Main) {
                StopServiceCoroutine(service).invoke(this)
            }
        }
    }
}
