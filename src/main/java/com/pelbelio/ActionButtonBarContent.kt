/*
 * Holds the version state, click handler and modifier so ActionButtonBar can be rendered later
 * from composable code.
 */
package com.pelbelio

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ActionButtonBarContent(
    private val state: VersionInfo,
    private val onClick: () -> Unit,
    private val modifier: Modifier
) {
    @Composable
    fun renderContent() =
        ActionButtonBar(state, onClick, modifier)
}
