package com.pelbelio

internal object NoOpAction: () -> Unit {
    override fun invoke() {
    }
}
