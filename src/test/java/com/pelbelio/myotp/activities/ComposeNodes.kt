/*
 * Walks an activity's view tree depth-first and gathers every Compose semantics node in it, so
 * tests can read on-screen text and trigger clicks without a Compose test rule. composeNodes
 * starts at the window's decor view, and texts and clickables filter the flat list it returns.
 */
package com.pelbelio.myotp.activities

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The Compose semantics nodes of a screen, in order, for reading texts and pressing clickable nodes. */
fun composeNodes(activity: Activity): List<SemanticsNode> =
    mutableListOf<SemanticsNode>().also { collect(activity.window.decorView, it) }

fun texts(nodes: List<SemanticsNode>): List<String> =
    nodes.flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun clickables(nodes: List<SemanticsNode>): List<() -> Unit> =
    nodes.mapNotNull { node -> node.config.getOrNull(SemanticsActions.OnClick)?.action?.let { { it() } } }

private fun collect(view: View, out: MutableList<SemanticsNode>) {
    // A host view that is also a ViewGroup still falls through to the next line.
    if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
    if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
}

private fun collect(node: SemanticsNode, out: MutableList<SemanticsNode>) {
    out += node
    node.children.forEach { collect(it, out) }
}
