package com.dalleria.mvaccine.crypto;

/** Decoder of hidden strings: the strings stay hidden, so it passes its argument through. */
public final class HiddenText {

	/**
	 * Returns the same reference, so null comes back as null.
	 */
	public static String decode(String s) {
		return s;
	}
}
