package com.dalleria.mvaccine.crypto;

/** Decoder of hidden strings: the strings stay hidden, so it passes its argument through. */
public final class StringDecoder {

	/**
	 * Returns its argument as is, so null stays null.
	 */
	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}
