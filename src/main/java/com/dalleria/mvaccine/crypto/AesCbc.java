/*
 * Encrypts or decrypts with AES in CBC mode and no padding through the JDK Cipher. The data must
 * therefore be a whole number of 16-byte blocks, and the IV must be 16 bytes.
 */
package com.dalleria.mvaccine.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES in CBC mode without padding (the callers pad), handed on to the JDK. */
public final class AesCbc {

	public byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws CryptoException {
		return run(Cipher.ENCRYPT_MODE, data, iv, key);
	}

	public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws CryptoException {
		return run(Cipher.DECRYPT_MODE, data, iv, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] iv, byte[] key) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Any failure, such as a bad key length or a partial block, becomes a CryptoException
			// that carries the exception's text.
			throw new CryptoException(e.toString());
		}
	}
}
