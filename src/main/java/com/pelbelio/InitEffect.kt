/*
 * Fills three Compose states for the drawer. It writes version info taken from the application
 * object, then a value read from preferences that is decrypted and split into digit groups, then
 * the vibration setting. InitEffect is a suspending function object that takes a coroutine scope
 * and forwards to initEffect, ignoring the scope, so it can be passed wherever a suspend
 * (CoroutineScope) -> Unit block is expected.
 */
package com.pelbelio

import android.content.Context
import androidx.compose.runtime.MutableState
import com.pelbelio.myotp.activities.ApplicationClass
import com.pelbelio.myotp.compose.web.decodeString
import com.pelbelio.myotp.compose.web.decodeText
import kotlinx.coroutines.CoroutineScope

/** ComposeContent's LaunchedEffect block: loads the drawer's values (initEffect). */
class InitEffect(
    private val app: ApplicationClass,
    private val context: Context,
    private val statusState: MutableState<VersionInfo>,
    private val hashState: MutableState<String>,
    private val vibrationState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        initEffect(app, context, statusState, hashState, vibrationState)
    }
}

suspend fun initEffect(
    app: ApplicationClass,
    context: Context,
    statusState: MutableState<VersionInfo>,
    hashState: MutableState<String>,
    vibrationState: MutableState<Boolean>
) {
    val currentVersion = if (AppConfig.IS_ANALYTICS_ENABLED) "${app.currentVersion}" else "${app.currentVersion}"
    val latestVersion = if (AppConfig.IS_ANALYTICS_ENABLED) "${app.latestVersion}" else "${app.latestVersion}"
    // The mismatch flag compares the application's raw values, not the strings built above.
    val versionMismatch = app.currentVersion != app.latestVersion
    ComposeContent.writeItem(statusState, VersionInfo(currentVersion, latestVersion, versionMismatch))
    val actual =
        AppPreferences
            .getInstance()
            .getStringValue(context, decodeString(""))
    // An empty or missing stored value shows one fallback text, and any exception from decryption
    // or formatting is caught and replaced by another fallback string.
    val hashValue =
        if (actual.isNullOrEmpty()) decodeText("")
        else (try { AppUtils.formatDigitGroups(Crypto.decrypt(actual)) } catch (e: Exception) { decodeString("") })!!
    ComposeContent.writeString(hashState, hashValue)
    val vibrationEnabled = AppPreferences.getInstance().isVibrationEnabled(context)
    ComposeContent.writeBoolean(vibrationState, vibrationEnabled)
}
