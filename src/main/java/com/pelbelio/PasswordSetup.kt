/*
 * Sets up the otpLib password and saved key for the application. startSetup passes the password
 * and this instance to PollingCoroutine on the Default dispatcher, while runOnMain passes this
 * instance to LoadInfoCoroutine on the Main dispatcher. verify performs the password step and then
 * the key step, and returns one of two decoded strings depending on whether both succeeded.
 */
package com.pelbelio

import android.content.Context
import com.pelbelio.myotp.activities.ApplicationClass
import com.pelbelio.myotp.compose.header.decodeSettingsString
import com.pelbelio.myotp.compose.header.decodeString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PasswordSetup(val context : Context, val callback : MessageListener) {
    /**
     * The cast assumes the application context is an ApplicationClass; otherwise construction
     * throws ClassCastException.
     */
    private val app = context.applicationContext as ApplicationClass
    fun startSetup(password: String) = runOnBackground(password)

    private fun runOnBackground(password : String) {
        // Each call builds a new CoroutineScope tied to no owner, and nothing here keeps or
        // cancels the launched job.
        CoroutineScope(Dispatchers.Default).launch {
            PollingCoroutine(password, this@PasswordSetup).poll()
        }
    }

    fun runOnMain() {
        CoroutineScope(Dispatchers.Main).launch {
            LoadInfoCoroutine(this@PasswordSetup).load()
        }
    }

    fun verify(password : String) : String {
        val passwordSet = ensurePasswordSet(password)
        AppLog.logger.logDebug("$passwordSet")
        // The key step runs only after the password step succeeds, so any failure in either step
        // falls through to the second string.
        if (passwordSet) {
            val keySaved = ensureKeySaved(password)
            AppLog.logger.logDebug("$keySaved")
            if (keySaved)
                return decodeString("")
        }
        return decodeSettingsString("")
    }

    private fun ensurePasswordSet(password: String) : Boolean {
        // A password that is already set counts as success without calling SetPassword.
        if (!app.otpLib.IsSetPasssword()) {
            val res = app.otpLib.SetPassword(password)
            // This when only selects and logs a message: result 1 is logged at debug level, while
            // 4 and any other code are logged as errors.
            when (res) {
                1 -> decodeSettingsString("").also { AppLog.logger.logDebug(it) }
                4 -> decodeString("").also { AppLog.logger.logError(it) }
                else -> "${res}".also { AppLog.logger.logError(it) }
            }
            if (res != 1) return false
        }
        return true
    }

    private fun ensureKeySaved(password: String) : Boolean {
        // The stored value is read and decrypted even when a key is already saved, because this
        // happens before the IsSetKey check.
        val sn = AppPreferences.getInstance()
            .getStringValue(context, decodeString(""))
            .let { Crypto.decrypt(it) }
        if (!app.otpLib.IsSetKey()) {
            val res = app.otpLib.SaveKey(password, sn)
            when (res) {
                1 -> decodeSettingsString("").also { AppLog.logger.logDebug(it) }
                2 -> decodeSettingsString("").also { AppLog.logger.logError(it) }
                3 -> decodeString("").also { AppLog.logger.logError(it) }
                else -> "$res".also { AppLog.logger.logError(it) }
            }
            // As in the password step, only result 1 counts as success.
            if (res != 1) return false
        }
        return true
    }
}
