/*
 * Parses a DER distinguished name, a SEQUENCE of SETs that each hold one attribute, and keeps the
 * country, organization, common name and organizational-unit values as raw bytes. The constructor
 * reads the outer SEQUENCE header, then parseFields walks the SETs through parseField, which
 * matches each attribute's OID against the KSOid constants and steps past its value. After
 * parsing, encode joins the stored values into one comma-separated string held in encoded.
 * consumed records how many bytes the whole name took from the starting offset.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

public final class CertificateFields {
	DerCodec reader;
	byte[] encoded;
	byte[] commonName;
	int consumed;

	byte[][] extras;
	byte[] organization;
	byte[] country;

	int extraCount;

	public static final int MAX_EXTRAS = 10;

	/**
	 * Sums the byte counts returned by parseField until they reach the SEQUENCE's value length, so
	 * the result is the number of value bytes read; the body runs at least once, even for a zero
	 * length.
	 */
	public int parseFields(byte[] data, int offset, int length) throws CryptoException {
		int total = 0;
		do {
			total += parseField(data, offset + total);
		} while (total < length && total >= 0);

		return total;
	}

	// reads a short-form PrintableString (19) or UTF8String (12)
	public byte[] readBytes(byte[] data, int offset) throws CryptoException {
		byte tag = data[offset];
		if (tag != DerCodec.tagPrintableString) {
			if (tag != DerCodec.tagUtf8String)
				throw new CryptoException(DerCodec.decodeString(""));
		}

		// The length is one short-form byte and the content starts two bytes after the tag, which
		// is why callers add 2 to the value length to step past tag, length and content.
		byte length = data[offset + 1];
		byte[] value = new byte[length];
		System.arraycopy(data, offset + 2, value, 0, length);
		return value;
	}

	public CertificateFields(byte[] data, int offset) throws CryptoException {
		DerCodec codec = new DerCodec();
		reader = codec;
		encoded = null;
		commonName = null;
		extras = new byte[MAX_EXTRAS][];
		organization = null;
		country = null;
		extraCount = 0;
		ParsedField sequence = codec.readSequence(data, offset);
		int length = sequence.valueLength;
		int start = sequence.headerLength + offset;
		// consumed counts from the caller's offset, so it covers the SEQUENCE header plus all
		// field bytes; e.g. offset 10 with a 2-byte header gives start 12, and 30 bytes of fields
		// give 12 + 30 - 10 = 32.
		setConsumed(start + parseFields(data, start, length) - offset);
		// encode has to run after parsing, because it reads the fields that parseFields fills in.
		encode();
	}

	/**
	 * Reads one SET, skips the inner SEQUENCE header and compares the bytes there with each known
	 * OID encoding; it returns the count of bytes from offset to the end of the matched string
	 * value.
	 */
	public int parseField(byte[] data, int offset) throws CryptoException {
		ParsedField set = reader.readSet(data, offset);
		int position = set.headerLength + offset;
		int setLength = set.headerLength + set.valueLength;
		// position now points at the attribute's OID tag, and each KSOid constant is compared over
		// its full length, so adding that length lands on the value's tag for readBytes.
		position += reader.readSequence(data, position).headerLength;

		int valueOffset;
		if (reader.compareRange(KSOid.country, 0, data, position,
				KSOid.country.length) == 0) {
			valueOffset = position + KSOid.country.length;
			country = readBytes(data, valueOffset);
			int end = valueOffset + country.length + 2;
			return end - offset;
		}
		if (reader.compareRange(KSOid.organizationName, 0, data, position,
				KSOid.organizationName.length) == 0) {
			valueOffset = position + KSOid.organizationName.length;
			organization = readBytes(data, valueOffset);
			int end = valueOffset + organization.length + 2;
			return end - offset;
		}
		if (reader.compareRange(KSOid.organizationalUnit, 0, data, position,
				KSOid.organizationalUnit.length) == 0) {
			valueOffset = position + KSOid.organizationalUnit.length;
			// Organizational units may repeat, so each one is appended to extras and extraCount is
			// advanced.
			extras[extraCount] = readBytes(data, valueOffset);
			int index = extraCount;
			int end = valueOffset + (extras[index].length + 2);
			extraCount = index + 1;
			if (extraCount >= MAX_EXTRAS) {
				throw new CryptoException(DhSessionCipher.decodeString(""));
			}
			return end - offset;
		}
		if (reader.compareRange(KSOid.commonName, 0, data, position,
				KSOid.commonName.length) == 0) {
			valueOffset = position + KSOid.commonName.length;
			commonName = readBytes(data, valueOffset);
			int end = valueOffset + commonName.length + 2;
			return end - offset;
		}
		
		// An attribute with an unrecognised OID is skipped whole, using the SET's header length
		// plus its value length.
		return setLength;
	}

	/**
	 * Builds the text in a fixed order: common name, then each organizational unit, then
	 * organization, then country, each after a decoded prefix and separated by commas; the result
	 * is stored as platform-default bytes.
	 */
	public void encode() throws CryptoException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(DhSessionCipher.decodeString(""));
		buffer.append(text(commonName));
		buffer.append(',');

		int index = 0;
		for (int count = extraCount; index < count; ++index) {
			buffer.append(DerCodec.decodeString(""));
			buffer.append(text(extras[index]));
			buffer.append(',');
		}

		buffer.append(DhSessionCipher.decodeString("")).append(text(organization))
				.append(',');
		
		buffer.append(DerCodec.decodeString("")).append(text(country));

		encoded = buffer.toString().getBytes();
	}

	// a field the name lacks reads "null", as StringBuffer writes it
	private static String text(byte[] value) {
		return value == null ? null : new String(value);
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public byte[] getCommonName() {
		return commonName;
	}

	public byte[][] getExtras() {
		return extras;
	}

	public byte[] getOrganization() {
		return organization;
	}

	public byte[] getCountry() {
		return country;
	}

	public int getConsumed() {
		return consumed;
	}

	public void setConsumed(int consumed) {
		this.consumed = consumed;
	}
}
