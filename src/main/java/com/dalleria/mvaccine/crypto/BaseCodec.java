/*
 * Reads and writes a DER-encoded, password-protected envelope: a sequence holding an algorithm
 * identifier with its salt and iteration count, followed by an encrypted octet string. Parsing
 * runs unwrap, then parseAlgorithmBlock, which picks the scheme from the OID and fills salt,
 * rounds, mode and, on the mode 13 path, algorithm and key. decryptBlock then dispatches on mode
 * using those fields. Building runs buildEnvelope, which calls buildHeader to draw a fresh salt
 * before the body is encrypted with it. Because all of this lives in instance fields, each parse
 * or build overwrites what the previous one left.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

public class BaseCodec {

	public DerCodec reader = new DerCodec();
	public byte[] salt;
	/**
	 * Set to 4 or 15 by parseKeyBlock from its OID, and handed to the engine on the mode 13 path.
	 */
	public int algorithm;
	/**
	 * Octet string read by parseKeyBlock; decryptBlock uses it only on the mode 13 path.
	 */
	public byte[] key;
	/**
	 * Scheme selector read by decryptBlock; stays 15 until parseAlgorithmBlock or setMode changes
	 * it.
	 */
	public int mode = 15;
	/**
	 * Iteration count passed to the cipher engine; 1024 unless parseSalt replaces it, and also the
	 * value buildSaltBlock writes out.
	 */
	public int rounds = 1024;
	public int headerSize;

	/**
	 * Returns the bytes consumed from offset. For example, with offset 10, a 2-byte sequence
	 * header and an 11-byte OID field put the cursor at 23, a 14-byte salt block moves it to 37,
	 * and 27 is returned.
	 */
	public int parseHeader(byte[] data, int offset) throws CryptoException {

		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		pos += seq.headerLength;

		ParsedField oidField = reader.readObjectIdentifier(data, offset + pos);
		int oidPos = offset + pos;
		byte[] oid = oidField.value;
		pos = oidPos + oidField.headerLength;

		// The parsed OID value is compared with the constant from its third byte on, over the
		// value's length; any mismatch throws before salt is touched.
		if (reader.compareRange(oid, 0, KSOid.idPBKDF2, 2, oid.length) != 0) {
			throw new CryptoException(CipherString.decode(""));
		}
		headerSize = 12;

		// pos is absolute here
		pos += parseSalt(data, pos);

		return pos - offset;
	}

	/**
	 * Reads the key-derivation header and then the key block. Each callee returns a relative
	 * count, so the sum stays relative to offset.
	 */
	public int parseHeaderBlock(byte[] data, int offset) throws CryptoException {
		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		pos += seq.headerLength;

		pos += parseHeader(data, offset + pos);

		pos += parseKeyBlock(data, offset + pos);

		return pos;
	}

	/**
	 * Each call replaces salt with fresh random bytes through buildSaltBlock.
	 */
	public byte[] buildHeader() throws CryptoException {
		byte[] oid = KSOid.pbeWithSHA1AndSEED1;
		byte[] saltBlock = buildSaltBlock();
		byte[] result = new byte[oid.length + saltBlock.length];
		System.arraycopy(oid, 0, result, 0, oid.length);
		System.arraycopy(saltBlock, 0, result, oid.length, saltBlock.length);
		return reader.encodeSequence(result);
	}

	public int parseSalt(byte[] data, int offset) throws CryptoException {
		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		// readSequence's headerLength only steps into the sequence, while the leaf fields'
		// headerLength is used to step past the whole field.
		pos += seq.headerLength;

		ParsedField octet = reader.readOctetString(data, offset + pos);
		salt = octet.value;
		pos += octet.headerLength;

		ParsedField integer = reader.readInteger(data, offset + pos);
		// The iteration count is taken from the integer field's tag as it stands.
		rounds = integer.tag;
		pos += integer.headerLength;

		return pos;
	}

	public byte[] buildSaltBlock() throws CryptoException {
		RandomBytes rand = new RandomBytes();
		// The new salt is stored before encoding, so a later unwrapBytes call uses the same salt
		// that the header carries.
		salt = rand.generate(8);
		byte[] saltField = reader.encodeOctetString(salt);
		byte[] iterField = reader.encodeIntegerValue(rounds);
		byte[] result = new byte[saltField.length + iterField.length];
		System.arraycopy(saltField, 0, result, 0, saltField.length);
		System.arraycopy(iterField, 0, result, saltField.length, iterField.length);
		return reader.encodeSequence(result);
	}

	/**
	 * Throws on any OID other than the two accepted ones. The cursor becomes absolute after the
	 * OID and is turned back into a relative count on return.
	 */
	public int parseKeyBlock(byte[] data, int offset) throws CryptoException {

		int pos = 0;

		ParsedField outer = reader.readSequence(data, offset + pos);
		pos += outer.headerLength;

		ParsedField oid = reader.readObjectIdentifier(data, offset + pos);
		byte[] oidBytes = oid.value;
		pos = offset + pos + oid.headerLength;

		if (reader.compareRange(oidBytes, 0, KSOid.pbeWithSHA1AndSEED, 2, oidBytes.length) == 0) {
			algorithm = 4;
		}
		else if (reader.compareRange(oidBytes, 0, KSOid.pbeWithSHA1AndSEED1, 2, oidBytes.length) == 0) {
			algorithm = 15;
		}
		else {
			throw new CryptoException(DhSessionCipher.decode(""));
		}

		ParsedField octet = reader.readOctetString(data, pos);
		key = octet.value;
		pos += octet.headerLength;

		return pos - offset;
	}

	/**
	 * An unknown OID throws before any parameters are read. Mode 13 reads the nested header block;
	 * modes 4 and 15 read a bare salt block.
	 */
	public int parseAlgorithmBlock(byte[] data, int offset) throws CryptoException {
		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		pos += seq.headerLength;

		ParsedField oid = reader.readObjectIdentifier(data, offset + pos);
		byte[] oidBytes = oid.value;
		pos += oid.headerLength;

		if (reader.compareRange(oidBytes, 0, KSOid.idPBES2, 2, oidBytes.length) == 0) {
			mode = 13;
			pos += parseHeaderBlock(data, offset + pos);
		}
		else if (reader.compareRange(oidBytes, 0, KSOid.pbeWithSHA1AndSEED, 2, oidBytes.length) == 0) {
			mode = 4;
			pos += parseSalt(data, offset + pos);
		}
		else if (reader.compareRange(oidBytes, 0, KSOid.pbeWithSHA1AndSEED1, 2, oidBytes.length) == 0) {
			mode = 15;
			pos += parseSalt(data, offset + pos);
		}
		else {
			throw new CryptoException(CipherString.decode(""));
		}

		return pos;
	}

	/**
	 * A null decryption is logged and returned as null rather than thrown.
	 */
	public SignedBlob unwrap(byte[] data, byte[] password) throws CryptoException {
		ParsedField seq = reader.readSequence(data, 0);
		int pos = seq.headerLength;

		pos += parseAlgorithmBlock(data, pos);

		byte[] decrypted = decryptBlock(data, pos, password);
		if (decrypted == null) {
			Logger.log(DhSessionCipher.decode(""), CipherString.decode(""));
			return null;
		}

		return new SignedBlob(decrypted);
	}

	public byte[] unwrapBytes(byte[] data, byte[] password) throws CryptoException {
		CipherEngine engine = new CipherEngine();
		// Uses whatever salt and rounds the instance currently holds.
		byte[] result = engine.apply(data, password, salt, rounds);
		return reader.encodeOctetString(result);
	}

	public byte[] buildEnvelope(byte[] header, byte[] password, byte[] signed) throws CryptoException {
		// buildHeader must run before unwrapBytes, because it sets the salt the engine then uses,
		// so the header and the body agree.
		byte[] headerBytes = buildHeader();
		byte[] body = new SignedBlob().encodeSigned(header, signed);
		byte[] content = unwrapBytes(body, password);

		byte[] payload = new byte[headerBytes.length + content.length];
		System.arraycopy(headerBytes, 0, payload, 0, headerBytes.length);
		System.arraycopy(content, 0, payload, headerBytes.length, content.length);
		return reader.encodeSequence(payload);
	}

	public byte[] decryptBlock(byte[] data, int offset, byte[] password) throws CryptoException {
		ParsedField field = reader.readOctetString(data, offset);
		byte[] encrypted = field.value;
		int consumed = field.headerLength;

		byte[] plaintext;
		// Modes 4 and 15 use the engine's alternative decrypt with the algorithm set to the mode.
		// Mode 13 builds the engine from key and uses the algorithm chosen by parseKeyBlock. Any
		// other mode throws.
		switch (mode) {
		case 15:
		case 4:
			Logger.log(DhSessionCipher.decode(""), CipherString.decode(""));
			CipherEngine altEngine = new CipherEngine();
			altEngine.setAlgorithm(mode);
			plaintext = altEngine.decryptAlt(encrypted, password, salt, rounds);
			return plaintext;

		case 13:
			Logger.log(DhSessionCipher.decode(""), CipherString.decode(""));
			CipherEngine engine = new CipherEngine(key);
			engine.setAlgorithm(algorithm);
			plaintext = engine.decrypt(encrypted, password, salt, rounds);
			return plaintext;

		default:
			throw new CryptoException(DhSessionCipher.decode(""));
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
