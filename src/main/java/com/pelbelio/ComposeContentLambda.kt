package com.pelbelio

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

internal class ComposeContentLambda(
    private val label: String,
    private val onClick: () -> Unit,
    private val textColor: Color,
    private val backgroundColor: Color,
    private val changedFlags: Int
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, composerFlags: Int) {
        ChevronRowWrapper(
            label = label,
            onClick = onClick,
            textColor = textColor,
            backgroundColor = backgroundColor,
            composer = composer,
            changed = updateChangedFlags(changedFlags or 1)
        )
    }
}
