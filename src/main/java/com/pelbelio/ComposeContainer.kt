/*
 * Attaches a ComposeView showing ComposeContent to a view-based parent and holds a counter that
 * the content can read through getRecomposeCount. Callers ask the content to reload by bumping
 * that counter with recompose, and dispose ends the composition.
 */
package com.pelbelio

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.pelbelio.myotp.activities.ApplicationClass

/** Hosts the settings drawer (ComposeContent) in a ComposeView inside a view-based screen. */
class ComposeContainer {
    /**
     * Compose snapshot state, so a change to it invalidates any composition that has read it.
     */
    private val recomposeCount: MutableState<Int> = mutableStateOf(0)
    private var composeView: ComposeView? = null

    fun show(
        activity: Activity,
        parent: ViewGroup,
        application: ApplicationClass,
        onDismiss: () -> Unit,
        onToggle: (Boolean) -> Unit,
        onSubmit: () -> Unit,
        onHelp: () -> Unit,
        onRetry: () -> Unit,
    ) {
        // The content receives this container, which gives it access to the counter through
        // getRecomposeCount.
        val content = ComposeContent(this, onDismiss, onToggle, onSubmit, onHelp, onRetry, application, activity)
        val view = ComposeView(activity)
        view.setContent { content.content() }
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        composeView = view
    }

    /** Reloads the drawer's values (InitEffect runs again). */
    fun recompose() {
        recomposeCount.value = recomposeCount.value + 1
    }

    fun dispose() {
        // Releases the composition; the reference is then cleared, so later calls do nothing.
        composeView?.disposeComposition()
        composeView = null
    }

    companion object {
        @JvmStatic
        fun getRecomposeCount(container: ComposeContainer): MutableState<Int> = container.recomposeCount
    }
}
