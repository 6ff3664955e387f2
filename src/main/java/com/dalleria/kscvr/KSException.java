/*
 * A checked exception that carries only a message; KSSeed throws it.
 */
package com.dalleria.kscvr;

public class KSException extends Exception {
	private static final long serialVersionUID = 1L;

	public KSException(String message) {
		super(message);
	}
}
