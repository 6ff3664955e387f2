/*
 * Computes HMAC-SHA1 through the JDK Mac: construct with the key, feed data with update, then call
 * doFinal for the 20-byte tag.
 */
package com.dalleria.mvaccine.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-SHA1, handed on to the JDK. */
public final class HmacSha1 {
	private final Mac mac;

	public HmacSha1(byte[] key) {
		try {
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
		} catch (Exception e) {
			// A missing algorithm or a rejected key is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data) {
		mac.update(data);
	}

	public byte[] doFinal() {
		return mac.doFinal();
	}
}
