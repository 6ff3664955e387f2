/*
 * Boolean callback wrapper that forwards each flag unchanged to callback.
 */
package com.pelbelio

class NotifyBooleanLambda(val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(flag: Boolean) {
        dispatch(flag)
    }

    fun dispatch(flag: Boolean) {
        callback(flag)
    }
}
