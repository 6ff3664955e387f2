package com.pelbelio

import android.content.Context
import androidx.compose.runtime.MutableState
import com.pelbelio.myotp.activities.ApplicationClass
import com.pelbelio.myotp.compose.web.decodeString

suspend fun initEffect(
    app: ApplicationClass,
    context: Context,
    statusState: MutableState<VersionInfo>,
    hashState: MutableState<String>,
    loadedState: MutableState<Boolean>
) {
    val serverKey = if (AppConfig.IS_ANALYTICS_ENABLED) "${app.serverKey}" else "${app.serverKey}"
    val resultText = if (AppConfig.IS_ANALYTICS_ENABLED) "${app.resultText}" else "${app.resultText}"
    val versionMismatch = app.serverKey != app.resultText
    setItemState(statusState, VersionInfo(serverKey, resultText, versionMismatch))
    val actual =
        AppPreferences
            .getInstance()
            .getStringValue(context, decodeString(""))
    val hashValue =
        if (actual.isNullOrEmpty()) decodeText("")
        else (try { formatWithDashes(Crypto.decrypt(actual)) } catch (e: Exception) { decodeString("") })!!
    setStringState(hashState, hashValue)
    val vibrationEnabled = AppPreferences.getInstance().isVibrationEnabled(context)
    setBooleanState(loadedState, vibrationEnabled)
}
