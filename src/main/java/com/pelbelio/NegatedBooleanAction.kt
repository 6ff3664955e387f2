/*
 * Zero-argument action that calls onToggle with the opposite of the captured value.
 */
package com.pelbelio

class NegatedBooleanAction(
    val onToggle: (Boolean) -> Unit,
    val value: Boolean
) : () -> Unit {
    override fun invoke() {
        invokeNegated()
    }

    fun invokeNegated() {
        onToggle(!value)
    }
}
