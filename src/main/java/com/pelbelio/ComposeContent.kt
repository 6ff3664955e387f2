/*
 * Builds the settings screen in Compose. content keeps three remembered states (version info, a
 * string and a vibration flag), starts an InitEffect that gets these states along with the
 * application and context, and passes their current values plus the callbacks to SettingsScreen.
 * The effect is keyed on the recompose counter read from model, so changing that counter cancels
 * and reruns it. The companion's write functions are how code holding these MutableStates updates
 * what the screen shows.
 */
package com.pelbelio

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.pelbelio.myotp.activities.ApplicationClass

class ComposeContent(
    val model: ComposeContainer,
    val onDismiss: () -> Unit,
    val onToggle: (Boolean) -> Unit,
    val onSubmit: () -> Unit,
    val onHelp: () -> Unit,
    val onRetry: () -> Unit,
    val application: ApplicationClass,
    val context: Context
) {
    @Composable
    fun content() {
        // Starts as an empty VersionInfo with a false flag until something writes a value, and
        // remember keeps each state across recompositions.
        val statusState = remember { mutableStateOf(VersionInfo("", "", false)) }
        val hashState = remember { mutableStateOf("") }
        val vibrationState = remember { mutableStateOf(false) }

        LaunchedEffect(
            ComposeContainer.getRecomposeCount(model).value,
            InitEffect(application, context, statusState, hashState, vibrationState)
        )

        // Reading each state's value here subscribes this composable to it, so a later write
        // through writeItem, writeString or writeBoolean triggers recomposition.
        val itemValue = getItemValue(statusState)
        val stringValue = getStringValue(hashState)
        val booleanValue = getBooleanValue(vibrationState)

        // The toggle callback is wrapped once per distinct onToggle instance
        val toggleHandler = remember(onToggle) { NotifyBooleanLambda(onToggle) }

        SettingsScreen(itemValue, stringValue, booleanValue, onDismiss, toggleHandler, onSubmit, onHelp, onRetry)
    }

    companion object {
        /**
         * These setters are public so code outside the composable that was handed the MutableState
         * can push new values to the screen.
         */
        fun writeItem(state: MutableState<VersionInfo>, value: VersionInfo) {
            state.value = value
        }

        fun writeString(state: MutableState<String>, value: String) {
            state.value = value
        }

        fun writeBoolean(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }

        private fun getItemValue(state: MutableState<VersionInfo>): VersionInfo {
            return state.value
        }

        private fun getStringValue(state: MutableState<String>): String {
            return state.value
        }

        private fun getBooleanValue(state: MutableState<Boolean>): Boolean {
            return state.value
        }
    }
}
