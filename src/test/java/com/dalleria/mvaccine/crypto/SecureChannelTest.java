/*
 * Runs the client through a handshake and one record each way, building the server side's bytes by
 * hand. The server hello carries a mask key wrapped under the client's RSA key. From that key, the
 * session id, and the nonce and random that the client puts in its reply, the test derives a
 * 104-byte key block. It uses that block to check the client's finished MAC and outgoing record,
 * and to build an incoming record. The server certificate and the client's password-protected key
 * file are written to a temporary folder first, because the channel reads both from paths.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client (SecureChannel) against a server end played here with the JDK's RSA, HMAC-SHA1 and AES. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void handshakeThenRecordsBothWays() throws Exception {
		byte[] serverCert = TestKeys.certificate();
		File cert = folder.newFile("server.der");
		FileUtils.writeBytes(cert.getPath(), serverCert, false);
		File key = folder.newFile("client.key");
		// The key file holds the private key wrapped under the same password that the channel is
		// given next.
		FileUtils.writeBytes(key.getPath(), new Validator().buildEnvelope(TestKeys.pkcs1PrivateKey(), "pass1word".getBytes(), new RandomBytes().generate(20)), false);
		SecureChannel client = new SecureChannel(cert.getPath(), key.getPath(), "pass1word");

		// server hello: session id, the digest of the server certificate, the mask key under the client's RSA key
		byte[] maskKey = new RandomBytes((short) 5).generate(20);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, TestKeys.PAIR.getPublic());
		byte[] wrappedKey = rsa.doFinal(maskKey);
		byte[] sessionId = {7, 7, 7, 7};
		ByteArrayOutputStream hello = new ByteArrayOutputStream();
		// A five-byte header whose length in bytes 3–4 is patched once the body is known, followed
		// by a field that ends in the session id length.
		hello.write(new byte[] {1, 2, 0, 0, 0, 2, 0, (byte) sessionId.length});
		hello.write(sessionId);
		hello.write(new byte[] {1, 1, 33, 0});
		hello.write(MessageDigest.getInstance("SHA-1").digest(serverCert));
		// write(int) keeps only the low byte; a 1024-bit key wraps to 128 bytes, which fits.
		hello.write(wrappedKey.length);
		hello.write(wrappedKey);
		byte[] helloBytes = hello.toByteArray();
		// Only the low length byte is set: the hello is 165 bytes (8 + 4 + 4 + 20 + 1 + 128), so
		// the body length is 160 and byte 3 stays 0.
		helloBytes[4] = (byte) (helloBytes.length - 5);

		byte[] reply = client.processMessage(helloBytes);
		// The reply repeats a five-byte header, three bytes and the session id, so its nonce
		// length byte is at 12, the 20-byte nonce at 13–32 and the 20-byte random at 36–55.
		int nonceAt = 5 + 3 + sessionId.length;
		byte[] nonce = Arrays.copyOfRange(reply, nonceAt + 1, nonceAt + 21);
		byte[] random = Arrays.copyOfRange(reply, nonceAt + 24, nonceAt + 44);
		ByteArrayOutputStream seed = new ByteArrayOutputStream();
		seed.write(sessionId.length);
		seed.write(sessionId);
		seed.write(nonce.length);
		seed.write(nonce);
		seed.write(random);
		// key block: receive MAC, send MAC, receive key, send key, receive IV, send IV
		byte[] keys = expand(hmac(maskKey, seed.toByteArray()), seed.toByteArray(), 104);
		// The client's last 20 bytes must equal an HMAC under its send-MAC key over the SHA-1 of
		// both handshake bodies, server hello first, each without its five-byte header.
		byte[] handshake = Arrays.copyOfRange(reply, 5, reply.length - 20);
		byte[] transcript = new byte[helloBytes.length - 5 + handshake.length];
		System.arraycopy(helloBytes, 5, transcript, 0, helloBytes.length - 5);
		System.arraycopy(handshake, 0, transcript, helloBytes.length - 5, handshake.length);
		assertArrayEquals(hmac(part(keys, 20, 40), MessageDigest.getInstance("SHA-1").digest(transcript)), Arrays.copyOfRange(reply, reply.length - 20, reply.length));

		// client to server
		byte[] record = client.encryptRecord("ping".getBytes());
		// Bytes 26–27 hold the ciphertext length and the ciphertext starts at 28; it is followed
		// by a MAC over everything from the end of the header to the end of the ciphertext.
		int length = ((record[26] & 0xFF) << 8) | (record[27] & 0xFF);
		assertArrayEquals(hmac(part(keys, 20, 40), Arrays.copyOfRange(record, 5, 28 + length)), Arrays.copyOfRange(record, 28 + length, record.length));
		byte[] plain = aes(Cipher.DECRYPT_MODE, part(keys, 56, 72), part(keys, 88, 104), Arrays.copyOfRange(record, 28, 28 + length));
		// The plain record is a four-byte field holding 1, a two-byte length of 4 and the data;
		// these 10 bytes encrypt to one 16-byte AES block.
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 4, 'p', 'i', 'n', 'g'}, plain);

		// server to client
		byte[] encrypted = aes(Cipher.ENCRYPT_MODE, part(keys, 40, 56), part(keys, 72, 88), new byte[] {0, 0, 0, 1, 0, 4, 'p', 'o', 'n', 'g'});
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		answer.write(new byte[] {3, 2, 0, 0, 0, (byte) nonce.length});
		answer.write(nonce);
		answer.write(new byte[] {0, (byte) encrypted.length});
		answer.write(encrypted);
		byte[] answerBytes = answer.toByteArray();
		// The MAC covers only the bytes after the five-byte header, so patching the length byte
		// afterwards leaves its input unchanged.
		answer.write(hmac(part(keys, 0, 20), Arrays.copyOfRange(answerBytes, 5, answerBytes.length)));
		answerBytes = answer.toByteArray();
		// 6 + 20 + 2 + 16 + 20 = 64 bytes, so the length byte is 59.
		answerBytes[4] = (byte) (answerBytes.length - 5);
		assertEquals("pong", new String(client.decryptRecord(answerBytes)));
	}

	/**
	 * from is inclusive and to exclusive, matching the offsets given in the key-block comment.
	 */
	static byte[] part(byte[] data, int from, int to) {
		return Arrays.copyOfRange(data, from, to);
	}

	static byte[] hmac(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(data);
	}

	// P_SHA1 of RFC 2246: HMAC(secret, A(i) + seed) with A(i) = HMAC(secret, A(i-1))
	static byte[] expand(byte[] secret, byte[] seed, int length) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] a = hmac(secret, seed);
		// Each round adds one 20-byte HMAC, so a 104-byte request takes 6 rounds and returns 120
		// bytes; callers read only the first 104.
		while (out.size() < length) {
			byte[] input = Arrays.copyOf(a, a.length + seed.length);
			System.arraycopy(seed, 0, input, a.length, seed.length);
			out.write(hmac(secret, input));
			a = hmac(secret, a);
		}
		return out.toByteArray();
	}

	static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return aes.doFinal(data);
	}
}
