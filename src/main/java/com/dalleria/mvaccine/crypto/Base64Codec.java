package com.dalleria.mvaccine.crypto;

import java.util.Base64;

/** Base64 (RFC 4648) of byte arrays, handed on to the JDK; decoding skips line breaks. */
public final class Base64Codec {

	public static byte[] encode(byte[] data) {
		// Encoding adds no line breaks, only '=' padding at the end.
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
