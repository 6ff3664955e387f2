/*
 * Encrypts or decrypts whole 16-byte blocks with SEED in CBC mode, with the chaining done by
 * BouncyCastle's CBCBlockCipher. The input length must be a multiple of 16, and the output has the
 * same length.
 */
package com.dalleria.kscvr;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED (RFC 4269) in CBC mode without padding, handed on to BouncyCastle's SEEDEngine.
 */
public class KSSeed {
	public byte[] CBCEncrypt(byte[] m, byte[] k, byte[] iv) throws KSException {
		return cbc(true, m, k, iv);
	}

	public byte[] CBCDecrypt(byte[] m, byte[] k, byte[] iv) throws KSException {
		return cbc(false, m, k, iv);
	}

	private static byte[] cbc(boolean encrypt, byte[] m, byte[] k, byte[] iv) throws KSException {
		// There is no padding: 32 bytes pass, while 33 throw KSException before any cipher work.
		if (m.length % 16 != 0)
			throw new KSException("input is not a multiple of 16 bytes");
		try {
			// A new cipher is made on each call, so each call's chain starts from its own iv.
			BlockCipher cipher = CBCBlockCipher.newInstance(new SEEDEngine());
			cipher.init(encrypt, new ParametersWithIV(new KeyParameter(k), iv));
			byte[] out = new byte[m.length];
			for (int i = 0; i < m.length; i += 16)
				cipher.processBlock(m, i, out, i);
			return out;
		} catch (RuntimeException e) {
			// A wrong key or IV size raised inside BouncyCastle comes out as KSException with the
			// same message.
			throw new KSException(e.getMessage());
		}
	}
}
