package com.pelbelio

object EmptyAction2 : () -> Unit {
    override fun invoke() {
    }
}
