/*
 * Wraps the PreviewContent composable so it is rendered through Content().
 */
package com.pelbelio

import androidx.compose.runtime.Composable

class PreviewScreenContent {
    @Composable
    fun Content() {
        PreviewContent()
    }
}
