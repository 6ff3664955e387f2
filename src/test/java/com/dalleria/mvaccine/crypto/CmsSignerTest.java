package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CMS messages built by CmsSigner/SealedEnvelope, read with BouncyCastle's ASN.1 classes and opened with the JDK's RSA and AES. */
@RunWith(RobolectricTestRunner.class)
public class CmsSignerTest {
	static final byte[] MESSAGE = "transfer 1000 won to account 12-34".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	byte[] keyFile() throws Exception {
		return new Validator().buildEnvelope(TestKeys.pkcs1PrivateKey(), "pass1word".getBytes(), new RandomBytes().generate(20));
	}

	@Test
	public void signedDataVerifiesWithTheJdk() throws Exception {
		byte[] cert = TestKeys.certificate();
		ASN1Sequence signed = content(new CmsSigner().signRaw(MESSAGE, cert, keyFile(), "pass1word"), PKCSObjectIdentifiers.signedData);

		ASN1TaggedObject encapsulated = ASN1TaggedObject.getInstance(ASN1Sequence.getInstance(signed.getObjectAt(2)).getObjectAt(1));
		assertArrayEquals(MESSAGE, ASN1OctetString.getInstance(encapsulated.getExplicitBaseObject()).getOctets());
		assertArrayEquals(cert, ASN1TaggedObject.getInstance(signed.getObjectAt(3)).getBaseObject().toASN1Primitive().getEncoded());
		ASN1Sequence signer = ASN1Sequence.getInstance(ASN1Set.getInstance(signed.getObjectAt(4)).getObjectAt(0));
		assertEquals(BigInteger.valueOf(4660), ASN1Integer.getInstance(ASN1Sequence.getInstance(signer.getObjectAt(1)).getObjectAt(1)).getValue());
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(TestKeys.PAIR.getPublic());
		verifier.update(MESSAGE);
		assertTrue(verifier.verify(ASN1OctetString.getInstance(signer.getObjectAt(4)).getOctets()));
	}

	@Test
	public void envelopedDataOpensWithTheJdkAndReadsBack() throws Exception {
		byte[] envelope = new CmsSigner().seal(MESSAGE, TestKeys.certificate());

		ASN1Sequence enveloped = content(envelope, PKCSObjectIdentifiers.envelopedData);
		ASN1Sequence recipient = ASN1Sequence.getInstance(ASN1Set.getInstance(enveloped.getObjectAt(1)).getObjectAt(0));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, TestKeys.PAIR.getPrivate());
		byte[] contentKey = rsa.doFinal(ASN1OctetString.getInstance(recipient.getObjectAt(3)).getOctets());
		ASN1Sequence content = ASN1Sequence.getInstance(enveloped.getObjectAt(2));
		byte[] iv = ASN1OctetString.getInstance(ASN1Sequence.getInstance(content.getObjectAt(1)).getObjectAt(1)).getOctets();
		assertFalse(Arrays.equals(contentKey, iv));
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(MESSAGE, aes.doFinal(ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(content.getObjectAt(2)), false).getOctets()));

		File key = folder.newFile("signPri.key");
		FileUtils.writeBytes(key.getPath(), keyFile(), false);
		assertArrayEquals(MESSAGE, new CmsSigner(folder.getRoot().getPath(), key.getPath(), "pass1word").open(envelope));
	}

	// the body of a ContentInfo of the given type
	static ASN1Sequence content(byte[] der, ASN1Encodable type) {
		ASN1Sequence info = ASN1Sequence.getInstance(der);
		assertEquals(type, info.getObjectAt(0));
		return ASN1Sequence.getInstance(ASN1TaggedObject.getInstance(info.getObjectAt(1)).getExplicitBaseObject());
	}
}
