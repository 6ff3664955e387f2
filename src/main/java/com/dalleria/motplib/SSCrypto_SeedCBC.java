package com.dalleria.motplib;

import com.dalleria.kscvr.KSException;
import com.dalleria.kscvr.KSSeed;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * SEED (128-bit key) in CBC mode without padding, over one key context set by SeedContext_SetKey.
 * The cipher work is handed on to KSSeed (BouncyCastle's SEEDEngine); m_RoundKey holds the context's
 * round keys as that engine schedules them.
 */
public class SSCrypto_SeedCBC {
	/**
	 * These are static, so there is one key context per process; setting a key replaces it for
	 * every caller.
	 */
	public static int[] m_RoundKey = new int[32];
	private static byte[] m_Key = new byte[16];

	/** Sets the context's key: the first 16 bytes of key. */
	public static void SeedContext_SetKey(byte[] key) {
		// The key is copied, so later changes to key don't reach the context. A key shorter than
		// 16 bytes is padded with zeros.
		m_Key = Arrays.copyOf(key, 16);
		SEEDEngine engine = new SEEDEngine();
		engine.init(true, new KeyParameter(m_Key));
		try {
			// The round-key field is read by its private name. A BouncyCastle build without that
			// field fails here with IllegalStateException.
			Field roundKey = SEEDEngine.class.getDeclaredField("wKey");
			roundKey.setAccessible(true);
			m_RoundKey = (int[]) roundKey.get(engine);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Encrypts the first len bytes of in (a multiple of 16) into out, chained from the first 16 bytes of iv. */
	public static void SeedContext_EncryptCbc(byte[] iv, byte[] in, int len, byte[] out) {
		cbc(true, iv, in, len, out);
	}

	/** Decrypts the first len bytes of in (a multiple of 16) into out, chained from the first 16 bytes of iv. */
	public static void SeedContext_DecryptCbc(byte[] iv, byte[] in, int len, byte[] out) {
		cbc(false, iv, in, len, out);
	}

	private static void cbc(boolean encrypt, byte[] iv, byte[] in, int len, byte[] out) {
		KSSeed seed = new KSSeed();
		// Only len bytes are used. A len that is not a multiple of 16 makes KSSeed refuse, and
		// that is rethrown as IllegalArgumentException.
		byte[] block = Arrays.copyOf(in, len);
		// An iv shorter than 16 bytes is padded with zeros. The caller's iv is never advanced.
		byte[] chain = Arrays.copyOf(iv, 16);
		try {
			byte[] result = encrypt ? seed.CBCEncrypt(block, m_Key, chain) : seed.CBCDecrypt(block, m_Key, chain);
			// out must hold at least len bytes.
			System.arraycopy(result, 0, out, 0, len);
		} catch (KSException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
