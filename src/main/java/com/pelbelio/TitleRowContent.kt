/*
 * Holds a title text and modifier and renders them through the TitleRow composable.
 */
package com.pelbelio

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class TitleRowContent(private val text: String, private val modifier: Modifier) {
    @Composable
    fun renderContent() {
        TitleRow(text, modifier)
    }
}
