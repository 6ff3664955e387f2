package com.dalleria.mvaccine.crypto;

/** A failure of the HSM connection (HsmSocket). */
public final class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; no cause is chained.
	 */
	public ConnectionException(String message) {
		super(message);
	}
}
