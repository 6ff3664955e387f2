/*
 * Sends app log messages to Android's Log under one tag, which is decoded once when the companion
 * object initializes. Each level method joins its varargs with single spaces. The nested Logger
 * object forwards to the same static methods, so Kotlin and Java callers get the same tag and
 * output.
 */
package com.pelbelio

import android.util.Log

import com.pelbelio.myotp.compose.header.decrypt

import kotlin.jvm.JvmStatic

class AppLog {
    /** The logger the Kotlin code calls (AppLog.logger): the same tag and output as the static methods. */
    object Logger {
        fun logDebug(vararg messages: String) = AppLog.debug(*messages)
        fun logError(vararg messages: String) = AppLog.error(*messages)
        fun logWarning(vararg messages: String) = AppLog.warn(*messages)
        fun logException(exception: Exception) = AppLog.logException(exception)
    }

    companion object {
        private val tag = decrypt("")

        @JvmField
        val logger = Logger

        /**
         * Both log and debug write at debug level, and with no arguments the logged message is
         * empty.
         */
        @JvmStatic
        fun log(vararg messages: String) {
            Log.d(tag, messages.joinToString(" "))
        }

        @JvmStatic
        fun debug(vararg messages: String) {
            Log.d(tag, messages.joinToString(" "))
        }

        @JvmStatic
        fun error(vararg messages: String) {
            Log.e(tag, messages.joinToString(" "))
        }

        @JvmStatic
        fun warn(vararg messages: String) {
            Log.w(tag, messages.joinToString(" "))
        }

        @JvmStatic
        fun info(vararg messages: String) {
            Log.i(tag, messages.joinToString(" "))
        }

        @JvmStatic
        fun verbose(vararg messages: String) {
            Log.v(tag, messages.joinToString(" "))
        }

        @JvmStatic
        fun logException(exception: Exception) {
            // A null exception message becomes an empty string, and passing the throwable makes
            // Log append its stack trace.
            Log.e(tag, exception.message ?: "", exception)
        }

        @JvmStatic
        fun getLogOutput(): String {
            // Returns the tag itself, not any logged text.
            return tag
        }
    }
}
