/*
 * Singleton Boolean callback that ignores its argument, for places where a handler is required.
 */
package com.pelbelio

object NoOpBooleanAction : Function1<Boolean, Unit> {
	override operator fun invoke(value: Boolean) {
		// No-op
	}
}
