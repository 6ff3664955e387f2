/*
 * Wraps a lambda so that invoke and invokeAction both run it.
 */
package com.pelbelio

class ActionInvoker(action: () -> Unit) : () -> Unit {
    private val callback: () -> Unit = action

    fun invokeAction() {
        callback()
    }

    override fun invoke() {
        invokeAction()
    }
}
