package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.junit.Test;

public class CertificateInfoTest {

	@Test
	public void parsesSubjectIssuerSerialValidityAndKey() throws Exception {
		StoredCertificate cert = new StoredCertificate(TestKeys.certificate(), "label");

		assertEquals("Hong", new String(cert.subjectFields.commonName));
		assertEquals("XYZ", new String(cert.subjectFields.extras[1]));
		assertEquals("yessign", new String(cert.subjectFields.organization));
		assertEquals("KR", new String(cert.subjectFields.country));
		// the name as text (its labels are hidden strings, empty here)
		assertEquals("Hong,personal,XYZ,yessign,KR", new String(cert.subjectFields.getEncoded()));
		assertEquals("TestCA", cert.getIssuerOrganization());
		assertEquals(4660, cert.serialNumberValue);
		assertEquals(3, cert.version);
		// the times are moved nine hours ahead (Korean time)
		assertEquals("241015122030Z", new String(cert.validityFrom));
		assertEquals("491125124050Z", new String(cert.validityTo));
		assertEquals(1, cert.checkValidity());
		assertTrue(cert.isValid());
		// the critical subjectAltName extension is read past its BOOLEAN
		assertTrue(new String(cert.extensionParser.quaternaryBlock).contains("a@b.kr"));

		RsaKeyParser key = cert.createKey();
		RSAPublicKey expected = (RSAPublicKey) TestKeys.PAIR.getPublic();
		assertEquals(expected.getModulus(), words(key.modulus));
		assertEquals(expected.getPublicExponent(), words(key.exponent));
		assertEquals(32, key.modulusWords);

		StoredCertificate expired = new StoredCertificate(TestKeys.certificate("CN=Old", 1, new Date(1286853630000L), new Date(1602472830000L)), "");
		assertEquals(0, expired.checkValidity());
		assertFalse(expired.isValid());
		// a name without organizational units has no labels to trim
		assertEquals("", expired.getTrimmedValue());
	}

	@Test
	public void dateRollsOverIntoTheNextMonthAndYear() throws Exception {
		CertificateInfo cert = new CertificateInfo();
		// 1999-12-31 20:00 plus nine hours is 2000-01-01; the separators are hidden (empty)
		assertEquals("200011", cert.parseDate("991231200000Z", ""));
		assertEquals("2024229", cert.parseDate("240228200000Z", ""));
		assertEquals("202531", cert.parseDate("250228200000Z", ""));
		assertEquals(28, FileUtils.dayDifference("250201".getBytes(), "250301".getBytes()));
		assertEquals(366, FileUtils.dayDifference("240101".getBytes(), "250101".getBytes()));
	}

	static BigInteger words(int[] words) {
		BigInteger value = BigInteger.ZERO;
		for (int i = words.length - 1; i >= 0; i--) {
			value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
		}
		return value;
	}
}
