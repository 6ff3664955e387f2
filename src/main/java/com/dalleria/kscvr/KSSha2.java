/*
 * Wraps one SHA-256 MessageDigest. Each doFinal or digest call ends the running hash and resets it
 * for the next input.
 */
package com.dalleria.kscvr;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256, handed on to the JDK.
 */
public class KSSha2 {
	private final MessageDigest md;

	public KSSha2() {
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] in, int off, int len) {
		md.update(in, off, len);
	}

	public int doFinal(byte[] out, int off) {
		byte[] hash = md.digest();
		// out must have 32 free bytes from off; the method returns 32, the number of bytes
		// written.
		System.arraycopy(hash, 0, out, off, hash.length);
		return hash.length;
	}

	public byte[] digest(byte[] in) {
		return md.digest(in);
	}
}
