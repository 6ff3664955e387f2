package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CodecTest {

	@Test
	public void base64HexAndSha1AsTheirCallersUseThem() throws Exception {
		byte[] data = "signed apk bytes \u00ff".getBytes("UTF-8");
		byte[] encoded = Base64Codec.encode(data);
		assertEquals(java.util.Base64.getEncoder().encodeToString(data), new String(encoded));
		assertArrayEquals(data, Base64Codec.decode(new String(encoded, 0, 8) + "\n" + new String(encoded, 8, encoded.length - 8)));

		Sha1Digest sha1 = new Sha1Digest();
		byte[] digest = new byte[20];
		sha1.update(data, 0, data.length);
		sha1.finishInto(digest, 0);
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), digest);

		// the separator is a hidden string (empty here), so the two hex forms agree
		assertEquals("00ff10a5", HexCodec.toLowerHexSeparated(new byte[] {0, -1, 16, -91}));
		assertEquals("00FF10A5", HexCodec.toUpperHex(new byte[] {0, -1, 16, -91}));
		assertArrayEquals(digest, HexCodec.decodeHex(HexCodec.toUpperHex(digest)));
	}

	@Test
	public void derIntegersAndImplicitTags() throws Exception {
		DerCodec der = new DerCodec();
		assertEquals(2000, der.readInteger(new byte[] {2, 2, 7, (byte) 0xd0}, 0).tag);
		assertArrayEquals(new byte[] {2, 1, 0}, der.encodeIntegerValue(0));
		assertArrayEquals(new byte[] {2, 2, 4, 0}, der.encodeIntegerValue(1024));
		assertArrayEquals(new byte[] {2, 2, 0, (byte) 0x80}, der.encodeIntegerValue(128));
		assertEquals(0, der.readContextTag(der.encodeContextTag(new byte[] {1}, (byte) 0), 0).status);
		assertEquals(1, der.readContextTag(der.encodeDerivedTag(new byte[] {1}, (byte) 1), 0).status);
	}

	@Test
	public void cipherStringGivesNoValueWhenDecryptionFails() {
		CipherString value = new CipherString();
		value.cipherText = new byte[16];
		assertNull(value.getValue());
	}

	@Test
	public void randomBlocksDoNotRepeat() {
		byte[] random = new RandomBytes().generate(40);
		assertFalse(Arrays.equals(Arrays.copyOfRange(random, 0, 20), Arrays.copyOfRange(random, 20, 40)));
	}
}
