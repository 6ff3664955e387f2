/*
 * Checks the RSA class against the JDK's own RSA using a shared test key pair. It covers both
 * directions of PKCS#1 v1.5 encryption, SHA1withRSA signing and verification, and the padding
 * checks in unpad.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaCipherTest {
	static final byte[] MESSAGE = "integrity hash 0123456789".getBytes();

	@Test
	public void verifiesSha1SignatureMadeByTheJdk() throws Exception {
		CertificateInfo cert = new CertificateInfo(TestKeys.certificate());
		byte[] signature = TestKeys.sign(MESSAGE);

		// verifyDigest returns 0 for a match, and changing the last character of the message must
		// give a non-zero result.
		assertEquals(0, new RsaCipher().verifyDigest(cert.createKey(), MESSAGE, signature));
		assertNotEquals(0, new RsaCipher().verifyDigest(cert.createKey(), "integrity hash 0123456788".getBytes(), signature));
	}

	@Test
	public void encryptsDecryptsAndSignsWithTheJdk() throws Exception {
		RsaCipher rsa = new RsaCipher();
		KeyParams privateKey = new KeyParams(TestKeys.pkcs1PrivateKey());
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		// public-key encryption (encryptPublic) read back by the JDK
		byte[] encrypted = rsa.encryptPublic(new CertificateInfo(TestKeys.certificate()).createKey(), MESSAGE);
		jdk.init(Cipher.DECRYPT_MODE, TestKeys.PAIR.getPrivate());
		assertArrayEquals(MESSAGE, jdk.doFinal(encrypted));
		// Two encryptions of the same message must differ, so the padding cannot be fixed bytes.
		assertFalse(Arrays.equals(encrypted, rsa.encryptPublic(new CertificateInfo(TestKeys.certificate()).createKey(), MESSAGE)));

		// JDK encryption read back with the private key (decryptPrivate)
		jdk.init(Cipher.ENCRYPT_MODE, TestKeys.PAIR.getPublic());
		assertArrayEquals(MESSAGE, rsa.decryptPrivate(privateKey, jdk.doFinal(MESSAGE)));

		// signature (sign) verified by the JDK
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(TestKeys.PAIR.getPublic());
		verifier.update(MESSAGE);
		assertTrue(verifier.verify(rsa.sign(privateKey, MESSAGE)));
	}

	@Test
	public void unpadChecksTheBlockType() throws Exception {
		RsaCipher rsa = new RsaCipher();
		byte[] message = {'o', 'k'};
		// The first line passes the block with its leading zero and the second passes it without;
		// both must unpad to the message.
		assertArrayEquals(message, rsa.unpad(block(new byte[] {0, 2}, 8, message)));
		assertArrayEquals(message, rsa.unpad(block(new byte[] {2}, 8, message)));
		// Type 1 is refused, and so is a type 2 block with only 7 padding bytes, one short of the
		// 8 that the accepted blocks carry.
		refused(rsa, block(new byte[] {1, 0}, 8, message));
		refused(rsa, block(new byte[] {2}, 7, message));
		byte[] noSeparator = block(new byte[] {2}, 8, message);
		// In a block made of a type byte, 8 pad bytes and the message, index 9 is the zero
		// separator; setting it to 5 leaves the block with no separator.
		noSeparator[9] = 5;
		refused(rsa, noSeparator);
	}

	// type bytes, then padLength non-zero bytes, a zero separator and the message
	static byte[] block(byte[] type, int padLength, byte[] message) {
		// The separator is never written: a new array is all zeros, so the byte after the padding
		// stays 0.
		byte[] block = new byte[type.length + padLength + 1 + message.length];
		System.arraycopy(type, 0, block, 0, type.length);
		for (int i = 0; i < padLength; i++) {
			// Padding bytes 0x11, 0x12, … are non-zero, so none can be mistaken for the separator.
			block[type.length + i] = (byte) (0x11 + i);
		}
		System.arraycopy(message, 0, block, block.length - message.length, message.length);
		return block;
	}

	static void refused(RsaCipher rsa, byte[] block) {
		try {
			rsa.unpad(block);
			// Reaching this line means unpad accepted the block, and the hex dump shows which
			// block it was.
			fail("accepted " + HexCodec.toLowerHex(block));
		} catch (CryptoException expected) {
		}
	}
}
