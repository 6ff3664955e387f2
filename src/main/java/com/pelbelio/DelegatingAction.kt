/*
 * Wraps a no-argument lambda as a function object whose invoke runs it.
 */
package com.pelbelio

class DelegatingAction(val action: () -> Unit) : () -> Unit {
	override operator fun invoke() {
		action()
	}
}
