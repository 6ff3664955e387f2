package com.pelbelio

class ActionWrapper(action: () -> Unit) : () -> Unit {
    private val callback: () -> Unit = action

    fun invokeAction() {
        callback()
    }

    override fun invoke() {
        invokeAction()
    }
}
