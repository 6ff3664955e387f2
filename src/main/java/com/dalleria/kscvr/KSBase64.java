/*
 * Base64 through java.util.Base64; decode uses the MIME decoder, which skips line breaks.
 */
package com.dalleria.kscvr;

import java.util.Base64;

public class KSBase64 {
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
