/*
 * Holds a label, a click handler and two colors, and its composable Content passes them to
 * ChevronRow as title, onClick, textColor and backgroundColor.
 */
package com.pelbelio

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChevronRowContent(
    private val label: String,
    private val onClick: () -> Unit,
    private val textColor: Color,
    private val backgroundColor: Color,
    private val changedFlags: Int
) {
    @Composable
    fun Content() {
        ChevronRow(
            title = label,
            onClick = onClick,
            textColor = textColor,
            backgroundColor = backgroundColor,
        )
    }
}
