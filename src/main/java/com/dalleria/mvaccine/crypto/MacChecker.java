package com.dalleria.mvaccine.crypto;

/** Compares byte ranges (0 when equal); also holds hidden names, which pass through here. */
public final class MacChecker {

	/**
	 * A new DerCodec is made on every call; this class keeps no state.
	 */
	public int compare(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		return new DerCodec().compareRange(a, aOffset, b, bOffset, length);
	}

	public static String decode(String s) {
		return s;
	}

	public static String libraryName(String s) {
		return s;
	}
}
