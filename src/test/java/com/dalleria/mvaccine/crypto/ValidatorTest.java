package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalleria.kscvr.KSOid;

import java.io.File;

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
		assertArrayEquals(random, validator.requireResult().getDigest());
		assertArrayEquals(KSOid.RSAEncryption, validator.requireResult().getSignedPart());
		assertNull(new Validator().unwrapPassword(container, "old1pasS"));

		// a new password replaces the old one in the file
		File file = folder.newFile("signPri.key");
		FileUtils.writeBytes(file.getPath(), container, false);
		assertEquals(-403, new Validator().validateAndStore(file.getPath(), "old1pass".getBytes(), "aabb".getBytes()));
		assertEquals(0, new Validator().validateAndStore(file.getPath(), "old1pass".getBytes(), "new2Pass".getBytes()));
		assertEquals(-102, new Validator().checkFile(file.getPath(), "old1pass".getBytes()));
		validator = new Validator();
		assertArrayEquals(key, validator.unwrapPassword(FileUtils.readFile(file.getPath()), "new2Pass"));
		assertArrayEquals(random, validator.requireResult().getDigest());
	}
}
