/*
 * Holds three action callbacks and a modifier, and renders them by passing all four unchanged to
 * ActionMenuRows when renderContent is composed.
 */
package com.pelbelio

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ActionMenuContent(
    private val onFirstAction: () -> Unit,
    private val onSecondAction: () -> Unit,
    private val onThirdAction: () -> Unit,
    private val modifier: Modifier
) {
    @Composable
    fun renderContent() {
        ActionMenuRows(onFirstAction, onSecondAction, onThirdAction, modifier)
    }
}
