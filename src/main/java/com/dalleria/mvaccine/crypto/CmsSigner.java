/*
 * Wraps SealedEnvelope's buildEnvelope, sealEnvelope and parseEnvelope with file loading and
 * Base64 or lowercase hex encoding. The signing variants read a certificate and a private key
 * either from explicit paths or from the fixed file names under a config directory, then call
 * buildEnvelope. buildSignedEnvelope also frames the message and the envelope with length
 * prefixes. The password constructors unwrap a stored key through Validator and install it with
 * setCipherKey. A static initialized flag ensures that only the first successful construction in
 * the process loads a key.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class CmsSigner extends SealedEnvelope {

	static final String PRIVATE_KEY_FILE = "signPri.key";
	static final String CERT_FILE = "signCert.der";
	/**
	 * Used only by the first password constructor; the directory-based signing methods join paths
	 * with "/" instead.
	 */
	static final String fileSeparator = System.getProperties().getProperty(DhSessionCipher.decode(""));
	/**
	 * Static, so it is shared by all instances. Once it is true, the password constructors return
	 * right after super() and ignore their paths and password.
	 */
	static boolean initialized = false;

	public byte[] signFromDir(byte[] message,
			String certPath, 							
			String keyPath, 					
			String password) throws IOException, CryptoException {
		byte[] certBody   = FileUtils.readFile(certPath);
		byte[] keyBody = FileUtils.readFile(keyPath);
		return buildEnvelope(message, certBody, keyBody, password);
	}

	public String sealHex(byte[] plain, byte[] key) throws CryptoException {
		return HexCodec.toLowerHex(sealEnvelope(plain, key));
	}

	public String signToString(byte[] message,
			String certPath, 							
			String keyPath, 							
			String password) throws IOException, CryptoException {
		return new String(Base64Codec.encode(signFromDir(message, certPath, keyPath, password)));
	}
	
	public CmsSigner(String configDir, String password)
			throws IOException, CryptoException {
		
		super();
		// Skips loading when an earlier construction already installed a key.
		if(initialized) return;
		
		byte[] keyB64 = FileUtils.readFile(configDir + fileSeparator + PRIVATE_KEY_FILE);
		
		Validator pi = new Validator();
		byte[] key = pi.unwrapPassword(keyB64, password);

		// A null unwrap result aborts before the flag is set, so a later construction can retry.
		if(key == null) throw new CryptoException(CipherString.decode(""));

			setCipherKey(key);
			initialized = true;
	}
	
	
	public String signToStringFromDir(byte[] message, String configDir, String password) throws IOException, CryptoException {
		byte[] encodeSignature = Base64Codec.encode(signDirFiles(message, configDir, password));
		return new String(encodeSignature);
	}
	
	public byte[] buildSignedEnvelope(byte[] message, 														
			byte[] certDer, 													
			byte[] privateKeyDer, 												
			String versionNumber, 												
			String password) throws IOException, CryptoException {

		byte[] CMSdata = buildEnvelope(message, certDer, privateKeyDer, password);

		// The layout is one version byte, a 2-byte message length, the message, a 2-byte envelope
		// length and the envelope.
		byte[] signed = new byte[CMSdata.length + 2 + 2 + 1 /* version Info */ + message.length];
		int off = 0;
		// The version byte is always 1; versionNumber is not written. Lengths are big-endian
		// 16-bit values, so only the low 16 bits survive: a 70000-byte message is recorded as
		// 4464.
		signed[off++] = (byte)((1 >>> 0) & 0xFF);
		signed[off++] = (byte)((message.length >>> 8) & 0xFF);
		signed[off++] = (byte)((message.length >>> 0) & 0xFF);
		System.arraycopy(message, 0, signed, off, message.length);
		off += message.length;
		signed[off++] = (byte)((CMSdata.length >>> 8) & 0xFF);
		signed[off++] = (byte)((CMSdata.length >>> 0) & 0xFF);
		System.arraycopy(CMSdata, 0, signed, off, CMSdata.length);
		off += CMSdata.length;
		return signed;
	}
	
	/**
	 * Reads the wrapped key from certPath; configDir is not read.
	 */
	public CmsSigner(String configDir, String certPath, String password) throws IOException, CryptoException {
		super();
		if(initialized) return;
		
		byte[] file = FileUtils.readFile(certPath);		
		Validator pi = new Validator();
		byte[] key = pi.unwrapPassword(file, password);
		if(key == null) throw new CryptoException(CipherString.decode(""));
		setCipherKey(key);
		initialized = true;
	}
	
	public String encodeSignatureHex(byte[] encSignedData, byte[] certDer,
			byte[] privateKeyDer, String password) throws CryptoException {
		return HexCodec.toLowerHex(signRaw(encSignedData, certDer, privateKeyDer, password));
	}
	
	/**
	 * @param hex the enveloped data in hex
	 * @return the content it holds
	 * @throws CryptoException
	 */
	public byte[] openHex(byte[] hex) throws CryptoException {
		return open(HexCodec.decodeHex(hex));
	}
	
	/**
	 * Reads signCert.der and signPri.key under configDir and frames the result through
	 * buildSignedEnvelope.
	 */
	public byte[] signDirWithPassword(byte[] originalSignData,
			String configDir, 											
			String versionNumber,
			String password) throws IOException, CryptoException {
		String p = "/";
		byte[] CertB64	 = FileUtils.readFile	(configDir + p + CERT_FILE			);
		byte[] keyB64 = FileUtils.readFile	(configDir + p + PRIVATE_KEY_FILE	);
		
		return buildSignedEnvelope(originalSignData, CertB64, keyB64, versionNumber, password);
	}
	
	public byte[] signRaw(byte[] message, byte[] CertDer, byte[] keyDer, String password) throws CryptoException {
		return buildEnvelope(message, CertDer, keyDer, password);
	}
	
	public String signToStringRaw(byte[] message, byte[] CertDer, byte[] keyDer, String password) throws CryptoException {
		return new String(Base64Codec.encode(signRaw(message, CertDer, keyDer, password)));
	}
	
	public CmsSigner() { 
		super(); 
	}
	
	public byte[] open(byte[] signMsg) throws CryptoException {
		// A null input is rejected with CryptoException before parsing.
		if(signMsg == null) throw new CryptoException(DhSessionCipher.decode(""));
		return parseEnvelope(signMsg);
	}
	
	public byte[] seal(byte[] message, byte[] key) throws CryptoException {
		return sealEnvelope(message, key);
	}
	
	public String sealToString(byte[] Msg, byte[] Key) throws CryptoException {
		return new String(Base64Codec.encode(sealEnvelope(Msg, Key)));
	}
	
	public String signHexFromDir(byte[] message,
			String configDir, 											
			String password) throws IOException, CryptoException {
		return HexCodec.toLowerHex(signDirFiles(message, configDir, password));
	}
	
	public String signHexWithDir(byte[] message,
			String certPath,
			String keyPath,
			String password) throws IOException, CryptoException {
		return HexCodec.toLowerHex(signFromDir(message, certPath, keyPath, password));
	}

	/**
	 * Produces the bare envelope from the directory's certificate and key files, with no framing.
	 */
	public byte[] signDirFiles(byte[] message,
			String configDir, 											
			String password) throws IOException, CryptoException {
		String p = "/";
		byte[] certDer	 = FileUtils.readFile	(configDir + p + CERT_FILE			);
		byte[] keyDer = FileUtils.readFile	(configDir + p + PRIVATE_KEY_FILE	);

		return buildEnvelope(message, certDer, keyDer, password);
	}
	
	public byte[] signWithDirNoPassword(byte[] message,
			String configDir, 											
			String versionNumber) throws IOException, CryptoException {
		// Passes a null password through to buildEnvelope.
		return signDirWithPassword(message, configDir, versionNumber, null);
	}
	
	/**
	 * The String overload of openHex; both overloads decode the hex text and delegate to open.
	 */
	public byte[] openHex(String hex) throws CryptoException {
		return open(HexCodec.decodeHex(hex));
	}

}
