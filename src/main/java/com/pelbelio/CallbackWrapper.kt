package com.pelbelio

class CallbackWrapper(action: () -> Unit) : () -> Unit {
    private val callback: () -> Unit = action

    fun invokeAction() {
        callback()
    }

    override fun invoke() {
        invokeAction()
    }
}
