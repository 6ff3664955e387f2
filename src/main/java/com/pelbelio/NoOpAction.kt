/*
 * Singleton function object whose invocation does nothing, usable wherever a callback is required.
 */
package com.pelbelio

object NoOpAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Intentionally empty
    }
}
