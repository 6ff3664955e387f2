/*
 * Walks a DER sequence of certificate extensions, each a sequence of an OID, an optional BOOLEAN
 * criticality flag and an OCTET STRING value. parseFields calls parseField repeatedly until the
 * cursor reaches the end of the outer sequence. parseField matches the OID bytes against known
 * extension constants and copies each recognized value into its own field; certificate policies go
 * to a DerStructureReader instead. Unrecognized extensions are skipped whole. The constructor runs
 * the parse, so the fields are filled once it returns.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

public final class TlvParser {

	public byte[] primaryBlock = null;
	public byte[] secondaryBlock = null;
	public byte[] saltBlock = null;
	public byte[] tertiaryBlock = null;
	public byte[] quaternaryBlock = null;
	public byte[] quinaryBlock = null;
	public byte[] senaryBlock = null;
	public DerCodec reader = new DerCodec();
	/**
	 * Set only when a certificatePolicies extension is seen; null otherwise.
	 */
	DerStructureReader derStructure = null;
	/**
	 * Total bytes consumed by parseFields, counted from the constructor's offset.
	 */
	int length;
	/**
	 * Criticality of keyUsage; stays false unless that extension carries a BOOLEAN.
	 */
	boolean optionalFlag = false;
	/**
	 * Criticality of certificatePolicies, kept the same way.
	 */
	boolean otherFlag = false;

	public int parseFields(byte[] data, int offset) throws CryptoException {
		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		// valueLength excludes the header, so the contents end headerLength + tlvLength bytes
		// after offset.
		int tlvLength = seq.valueLength;
		pos += seq.headerLength;
		while (true) {

			// Each call returns the bytes it consumed, including the extension's own sequence
			// header.
			pos += parseField(data, offset + pos);

			// Throws if offset plus pos has become negative.
			if (offset + pos < 0) {
				throw new CryptoException(CipherString.decode(""));
			}

			if (pos >= seq.headerLength + tlvLength) {
				break;
			}
		}

		return pos;
	}

	public int parseField(byte[] data, int offset) throws CryptoException {

		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		pos += seq.headerLength;

		// The OID is matched byte for byte at the cursor and then skipped by the constant's full
		// length.
		if (reader.compareRange(KSOid.authorityKeyIdentifier, 0, data, offset + pos, KSOid.authorityKeyIdentifier.length) == 0) {
			pos += KSOid.authorityKeyIdentifier.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			primaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, primaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRange(KSOid.subjectKeyIdentifier, 0, data, offset + pos, KSOid.subjectKeyIdentifier.length) == 0) {
			pos += KSOid.subjectKeyIdentifier.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			secondaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, secondaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRange(KSOid.keyUsage, 0, data, offset + pos, KSOid.keyUsage.length) == 0) {
			pos += KSOid.keyUsage.length;

			// Tag byte 1 is a DER BOOLEAN, the optional criticality flag; when present it is read
			// and stepped over before the value.
			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				optionalFlag = bool.complete;
				pos += bool.headerLength;
			}

			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			saltBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, saltBlock, 0, integer.value.length);
		}
		else if (reader.compareRange(KSOid.certificatePolicies, 0, data, offset + pos, KSOid.certificatePolicies.length) == 0) {
			pos += KSOid.certificatePolicies.length;

			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				otherFlag = bool.complete;
				pos += bool.headerLength;
			}

			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			// The policy value is kept as a DerStructureReader over the octet string contents
			// instead of as a byte copy.
			derStructure = new DerStructureReader(integer.value);
		}
		else if (reader.compareRange(KSOid.subjectAltName, 0, data, offset + pos, KSOid.subjectAltName.length) == 0) {

			pos += KSOid.subjectAltName.length;
			// For this branch and the remaining ones, a BOOLEAN, if present, is stepped over and
			// its value discarded.
			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.headerLength;
			}
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			quaternaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, quaternaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRange(KSOid.issuerAltName, 0, data, offset + pos, KSOid.issuerAltName.length) == 0) {

			pos += KSOid.issuerAltName.length;
			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.headerLength;
			}
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			quinaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, quinaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRange(KSOid.crlDistributionPoint, 0, data, offset + pos, KSOid.crlDistributionPoint.length) == 0) {

			pos += KSOid.crlDistributionPoint.length;
			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.headerLength;
			}
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			senaryBlock = new byte[integer.value.length];

			System.arraycopy(integer.value, 0, senaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRange(KSOid.authorityInfoAccess, 0, data, offset + pos, KSOid.authorityInfoAccess.length) == 0) {
			pos += KSOid.authorityInfoAccess.length;
			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.headerLength;
			}
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.headerLength;

			tertiaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, tertiaryBlock, 0, integer.value.length);
		}
		else {

			// pos already covers the sequence header, so adding valueLength skips the whole
			// unknown extension.
			pos += seq.valueLength;
		}

		return pos;
	}

	/**
	 * CryptoException from a malformed entry propagates out of the constructor.
	 */
	public TlvParser(byte[] entry, int offset) throws CryptoException {

		this.length = parseFields(entry, offset);
	}
}
