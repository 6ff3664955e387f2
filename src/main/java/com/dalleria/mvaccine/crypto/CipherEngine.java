package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSException;
import com.dalleria.kscvr.KSSeed;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The password-based encryption of the private key file, with SEED-CBC and PKCS#5 padding.
 * Algorithm 15 (pbeWithSHA1AndSeedCBC) and 4 take the key from PBKDF1-SHA1 of password and salt:
 * the first 16 bytes of the digest are the key; the IV is the SHA-1 of its last 4 bytes (15) or
 * the fixed IV of the older form (4). The PBES2 form (BaseCodec mode 13) takes the key from
 * PBKDF2-HMAC-SHA1 and the IV from the file.
 */
public final class CipherEngine {
	/**
	 * Used as the IV for algorithm 4, taken as these 16 ASCII bytes.
	 */
	private static final byte[] FIXED_IV = "0123456789012345".getBytes(StandardCharsets.US_ASCII);

	private byte[] iv;
	private int algorithm = 15;

	public CipherEngine() {
	}

	public CipherEngine(byte[] iv) {
		this.iv = iv;
	}

	public void setAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}

	/** Encrypts with the PBKDF1 key (algorithm 15 or 4). */
	public byte[] apply(byte[] data, byte[] password, byte[] salt, int rounds) throws CryptoException {
		byte[] derived = pbkdf1(password, salt, rounds);
		// PKCS#5 always pads, by 1..16 bytes. For example, 20 bytes get 12 bytes of value 12, and
		// 32 bytes get a whole block of value 16.
		int padLength = 16 - data.length % 16;
		byte[] padded = new byte[data.length + padLength];
		System.arraycopy(data, 0, padded, 0, data.length);
		for (int i = data.length; i < padded.length; i++) {
			padded[i] = (byte) padLength;
		}
		try {
			return new KSSeed().CBCEncrypt(padded, key(derived), pbkdf1Iv(derived));
		} catch (KSException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	/** Decrypts with the PBKDF1 key (algorithm 15 or 4); null when the padding is wrong. */
	public byte[] decryptAlt(byte[] encrypted, byte[] password, byte[] salt, int rounds) {
		byte[] derived = pbkdf1(password, salt, rounds);
		return unpad(seedDecrypt(encrypted, key(derived), pbkdf1Iv(derived)));
	}

	/** Decrypts with the PBKDF2 key and the IV given at construction; null when the padding is wrong. */
	public byte[] decrypt(byte[] encrypted, byte[] password, byte[] salt, int rounds) throws CryptoException {
		try {
			// Asks for a 128-bit key, the SEED key size. The password bytes are read as UTF-8.
			PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, rounds, 128);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return unpad(seedDecrypt(encrypted, key, iv));
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoException(e.toString());
		}
	}

	private static byte[] pbkdf1(byte[] password, byte[] salt, int rounds) {
		Sha1Digest sha1 = new Sha1Digest();
		// 20 bytes is one SHA-1 output: the first 16 bytes become the key and the last 4 feed the
		// IV.
		byte[] derived = new byte[20];
		sha1.update(password, 0, password.length);
		sha1.update(salt, 0, salt.length);
		sha1.finishInto(derived, 0);
		// rounds includes the first hash. Rounds 1 gives SHA1(password||salt), and rounds 2 hashes
		// that result once more. Values below 1 act like 1.
		for (int i = 1; i < rounds; i++) {
			derived = sha1.digest(derived);
		}
		return derived;
	}

	private static byte[] key(byte[] derived) {
		byte[] key = new byte[16];
		System.arraycopy(derived, 0, key, 0, 16);
		return key;
	}

	private byte[] pbkdf1Iv(byte[] derived) {
		// Any algorithm value other than 4 takes the algorithm 15 IV.
		if (algorithm == 4) {
			return FIXED_IV;
		}
		byte[] tail = new byte[4];
		// This takes bytes 16..19. The IV is the first 16 bytes of their SHA-1.
		System.arraycopy(derived, 16, tail, 0, 4);
		return key(new Sha1Digest().digest(tail));
	}

	private static byte[] seedDecrypt(byte[] encrypted, byte[] key, byte[] iv) {
		try {
			return new KSSeed().CBCDecrypt(encrypted, key, iv);
		} catch (KSException e) {
			// A length that isn't a multiple of 16, or a bad key or IV, gives null here; unpad
			// then returns null.
			return null;
		}
	}

	private static byte[] unpad(byte[] plain) {
		// Empty output can't be valid PKCS#5, because even empty data encrypts to one full block.
		if (plain == null || plain.length == 0) {
			return null;
		}
		int padLength = plain[plain.length - 1] & 0xFF;
		// The pad value must be 1..16 and every padding byte must equal it. For example, a block
		// ending in five 05 bytes loses those 5 bytes.
		if (padLength < 1 || padLength > 16) {
			return null;
		}
		for (int i = plain.length - padLength; i < plain.length; i++) {
			if ((plain[i] & 0xFF) != padLength) {
				return null;
			}
		}
		byte[] data = new byte[plain.length - padLength];
		System.arraycopy(plain, 0, data, 0, data.length);
		return data;
	}
}
