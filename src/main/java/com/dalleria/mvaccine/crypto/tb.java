package com.dalleria.mvaccine.crypto;

/** Decoder of hidden strings: the strings stay hidden, so it passes its argument through. */
public final class tb {

	public static String anyValidIdentifierName(String s) {
		return s;
	}
}
