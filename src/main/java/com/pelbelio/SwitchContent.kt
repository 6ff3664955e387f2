/*
 * Forwards a checked state, change callback and modifier, fixed at construction, to CheckboxRow
 * when composed.
 */
package com.pelbelio

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SwitchContent(
    private val checked: Boolean,
    private val onCheckedChange: (Boolean) -> Unit,
    private val modifier: Modifier
) {
    @Composable
    fun Content() {
        CheckboxRow(checked, onCheckedChange, modifier)
    }
}
