package com.pelbelio

import android.util.Log

import com.pelbelio.myotp.compose.header.decrypt

import kotlin.jvm.JvmStatic

class AppLog {
    companion object {
        private val tag = decrypt("")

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
            Log.e(tag, exception.message ?: "", exception)
        }

        @JvmStatic
        fun getLogOutput(): String {
            return tag
        }
    }
}
