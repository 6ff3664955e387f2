/*
 * Builds the key material the crypto tests share: one RSA key pair made when the class loads, the
 * private key in PKCS#1 form, SHA1withRSA signatures, and a v3 certificate assembled from
 * BouncyCastle ASN.1 parts and signed with that same key. Because every certificate and signature
 * comes from PAIR, a test can check the code under test against the JDK's view of the same key. A
 * fresh pair is made in each JVM, so the bytes match only within one run.
 */
package com.dalleria.mvaccine.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/** Test keys and certificates, made with the JDK (keys, signatures) and BouncyCastle's ASN.1 classes. */
final class TestKeys {
	/**
	 * Created once per class load; every helper below uses this one pair.
	 */
	static final KeyPair PAIR = generate();

	/**
	 * Checked exceptions are wrapped because a static initializer cannot throw them.
	 */
	static KeyPair generate() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The private key as a PKCS#1 RSAPrivateKey, the form KeyParams reads. */
	static byte[] pkcs1PrivateKey() throws Exception {
		// The JDK encodes the private key as PKCS#8, and parsePrivateKey extracts the
		// RSAPrivateKey inside it.
		return PrivateKeyInfo.getInstance(PAIR.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
	}

	static byte[] sign(byte[] data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(PAIR.getPrivate());
		signature.update(data);
		return signature.sign();
	}

	/** A v3 certificate for PAIR, signed SHA1withRSA by itself, with a critical subjectAltName. */
	static byte[] certificate(String subject, long serial, Date notBefore, Date notAfter) throws Exception {
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		// The same algorithm identifier goes both into the signed body and after it, because X.509
		// requires the two to match.
		AlgorithmIdentifier sha1Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
		tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(serial)));
		tbs.setSignature(sha1Rsa);
		tbs.setIssuer(new X500Name("C=KR,O=TestCA,CN=Test Root"));
		tbs.setSubject(new X500Name(subject));
		tbs.setStartDate(new Time(notBefore));
		tbs.setEndDate(new Time(notAfter));
		// The subject key is the JDK's encoding of PAIR's public key, so the certificate's key
		// verifies what sign produces.
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(PAIR.getPublic().getEncoded()));
		ExtensionsGenerator extensions = new ExtensionsGenerator();
		// true marks the extension as critical.
		extensions.addExtension(Extension.subjectAlternativeName, true, new GeneralNames(new GeneralName(GeneralName.rfc822Name, "a@b.kr")));
		tbs.setExtensions(extensions.generate());
		TBSCertificate body = tbs.generateTBSCertificate();
		ASN1EncodableVector certificate = new ASN1EncodableVector();
		certificate.add(body);
		certificate.add(sha1Rsa);
		// The signature covers only the DER encoding of the body; the outer SEQUENCE is body,
		// algorithm and signature bits, in that order.
		certificate.add(new DERBitString(sign(body.getEncoded())));
		return new DERSequence(certificate).getEncoded();
	}

	/** A certificate valid from 2024-10-15 03:20:30Z to 2049-11-25 03:40:50Z. */
	static byte[] certificate() throws Exception {
		return certificate("C=KR,O=yessign,OU=personal,OU=XYZ,CN=Hong", 4660, new Date(1728962430000L), new Date(2521424450000L));
	}
}
