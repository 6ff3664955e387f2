/*
 * Checked exception whose message is a label, a numeric code as decimal text, or empty, plus two
 * static string helpers.
 */
package com.dalleria.mvaccine.crypto;

public final class CryptoException extends Exception {
	private static final long serialVersionUID = 1L;

	public CryptoException(String label) {
		super(label);
	}

	public CryptoException(int code) {
		super(Integer.toString(code));
	}

	public CryptoException() {
		super();
	}

	public static String decodeString(String encoded) {
		// Returns its argument unchanged.
		return encoded;
	}

	// XOR-decodes from the last character backwards, alternating keys 0xE and 0x74
	public static String decode(String encoded) {
		int length = encoded.length();
		char[] chars = new char[length];
		// Works in pairs from the end. For length 3, indices 2 and 0 use 0xE and index 1 uses
		// 0x74; for length 4, indices 3 and 1 use 0xE, and indices 2 and 0 use 0x74.
		int i = length - 1;
		while (i >= 0) {
			chars[i] = (char) (encoded.charAt(i) ^ 0xE);
			int prev = i - 1;
			if (prev < 0) {
				break;
			}
			i -= 2;
			chars[prev] = (char) (encoded.charAt(prev) ^ 0x74);
		}
		return new String(chars);
	}
}
