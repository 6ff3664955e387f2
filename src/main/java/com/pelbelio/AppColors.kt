/*
 * Fixed ARGB color constants for surfaces, primary accents and highlights.
 */
package com.pelbelio

import androidx.compose.ui.graphics.Color

object AppColors {
    val surface = Color(0xFFFAFAFA)
    val primary = Color(0xFF4FB500)
    val highlight = Color(0xFFBFBFBF)
}
