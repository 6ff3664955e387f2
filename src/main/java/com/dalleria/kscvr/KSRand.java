package com.dalleria.kscvr;

import java.security.SecureRandom;

/**
 * Random bytes for PKCS#1 padding and OAEP seeds.
 */
public class KSRand {
	private final SecureRandom random = new SecureRandom();

	public KSRand(short purpose) {
	}

	/**
	 * len must not be negative; a len of 0 gives an empty array.
	 */
	public byte[] getRandByte(int len) {
		byte[] out = new byte[len];
		random.nextBytes(out);
		return out;
	}
}
