/*
 * Checks the password-based key-file wrapper. One test round-trips a key through buildEnvelope and
 * unwrapPassword, then changes the file's password with validateAndStore. The other builds a PBES2
 * container by hand with the JDK's PBKDF2 and the KSSeed CBC cipher, and expects Validator to read
 * it. requireResult is always read from the same instance that did the unwrap.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalleria.kscvr.KSOid;
import com.dalleria.kscvr.KSSeed;

import java.io.File;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unwrapsAndRewrapsTheKeyFileWithItsPassword() throws Exception {
		byte[] key = TestKeys.pkcs1PrivateKey();
		byte[] random = new RandomBytes((short) 9).generate(20);
		byte[] container = new Validator().buildEnvelope(key, "old1pass".getBytes(), random);

		Validator validator = new Validator();
		assertArrayEquals(key, validator.unwrapPassword(container, "old1pass"));
		// The random bytes given to buildEnvelope come back as the digest, and the RSA encryption
		// identifier comes back as the signed part.
		assertArrayEquals(random, validator.requireResult().getDigest());
		assertArrayEquals(KSOid.RSAEncryption, validator.requireResult().getSignedPart());
		// Only the case of the last character differs, and the wrong password gives null rather
		// than an exception.
		assertNull(new Validator().unwrapPassword(container, "old1pasS"));
		SignedBlob built = new SignedBlob(key, random);
		assertArrayEquals(key, built.getPayload());
		assertArrayEquals(random, built.getDigest());

		// a new password replaces the old one in the file
		File file = folder.newFile("signPri.key");
		FileUtils.writeBytes(file.getPath(), container, false);
		// The new password aabb is refused with -403; the next call succeeding with the old
		// password shows that the file was left unchanged.
		assertEquals(-403, new Validator().validateAndStore(file.getPath(), "old1pass".getBytes(), "aabb".getBytes()));
		assertEquals(0, new Validator().validateAndStore(file.getPath(), "old1pass".getBytes(), "new2Pass".getBytes()));
		// After the change, the old password no longer passes checkFile, which returns -102.
		assertEquals(-102, new Validator().checkFile(file.getPath(), "old1pass".getBytes()));
		validator = new Validator();
		assertArrayEquals(key, validator.unwrapPassword(FileUtils.readFile(file.getPath()), "new2Pass"));
		assertArrayEquals(random, validator.requireResult().getDigest());
	}

	@Test
	public void readsThePbes2FormWithPbkdf2AndSeed() throws Exception {
		byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
		byte[] iv = new RandomBytes().generate(16);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec("pass1word".toCharArray(), salt, 2048, 128)).getEncoded();
		byte[] plain = TestKeys.PAIR.getPrivate().getEncoded();
		// Pads to a multiple of 16 with bytes equal to the pad length, always 1 to 16: a 634-byte
		// key gets six bytes of value 6, and a length already a multiple of 16 gets a whole block
		// of 16s.
		byte[] padded = Arrays.copyOf(plain, plain.length + 16 - plain.length % 16);
		Arrays.fill(padded, plain.length, padded.length, (byte) (padded.length - plain.length));
		// The PBES2 identifier wraps the PBKDF2 parameters (the salt and 2048 iterations used for
		// the key derived above) and the cipher's identifier with its IV.
		ASN1Encodable pbes2 = sequence(new ASN1ObjectIdentifier("1.2.840.113549.1.5.13"), sequence(
				sequence(new ASN1ObjectIdentifier("1.2.840.113549.1.5.12"), sequence(new DEROctetString(salt), new ASN1Integer(2048))),
				sequence(new ASN1ObjectIdentifier("1.2.410.200004.1.4"), new DEROctetString(iv))));
		// The container is a SEQUENCE of the algorithm and the ciphertext as an OCTET STRING.
		byte[] container = sequence(pbes2, new DEROctetString(new KSSeed().CBCEncrypt(padded, key, iv))).getEncoded();

		// The encrypted plain text is PKCS#8, but the expected result is the PKCS#1 key, so
		// unwrapping must also take the RSA key out of its PKCS#8 wrapper.
		assertArrayEquals(TestKeys.pkcs1PrivateKey(), new Validator().unwrapPassword(container, "pass1word"));
		assertNull(new Validator().unwrapPassword(container, "pass2word"));
	}

	static DERSequence sequence(ASN1Encodable... items) {
		return new DERSequence(items);
	}
}
