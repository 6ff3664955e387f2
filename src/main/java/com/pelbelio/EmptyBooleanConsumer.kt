package com.pelbelio

object EmptyBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        doNothing(value)
    }

    fun doNothing(value: Boolean) {
        // Intentionally empty
    }
}
