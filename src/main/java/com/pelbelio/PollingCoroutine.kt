/*
 * Runs owner.runOnMain, first waiting for a preference value to exist, but only when targetValue
 * equals the Factory.xorString result; any other target skips the wait. Each empty read bumps
 * attemptCount, logs it and sleeps one second, and a non-null read ends the loop. After too many
 * misses, an AppException carrying both stored values is logged, and runOnMain still runs.
 */
package com.pelbelio

import com.pelbelio.myotp.compose.header.decodeString
import kotlinx.coroutines.delay

class PollingCoroutine(
    private val targetValue: String,
    private val owner: PasswordSetup,
) {
    private var attemptCount: Int = 0

    suspend fun poll() {
        if (Factory.xorString("") != targetValue) {
            owner.runOnMain()
            return
        }

        // Wait once per second until the value is stored, giving up after 60 attempts
        while (true) {
            val result =
                AppPreferences.getInstance().getStringValue(owner.context, decodeString(""))
            if (result == null) {
                attemptCount++
                AppLog.logger.logDebug("$attemptCount")
                // Strictly greater, so the loop gives up on the 61st empty read, after 60
                // one-second delays.
                if (attemptCount > 60) {
                    AppLog.logger.logException(
                        AppException(
                            ("" +
                                AppPreferences.getInstance()
                                    .getStringValue(owner.context, Factory.xorString("")) +
                                "" +
                                AppPreferences.getInstance()
                                    .getStringValue(owner.context, decodeString(""))),
                        ),
                    )
                    break
                } else {
                    delay(1000L)
                }
            } else {
                break
            }
        }
        owner.runOnMain()
    }
}
