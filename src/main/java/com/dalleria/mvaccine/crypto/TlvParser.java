package com.dalleria.mvaccine.crypto;

public final class TlvParser {

	public byte[] primaryBlock = null;
	public byte[] secondaryBlock = null;
	public byte[] saltBlock = null;
	public byte[] tertiaryBlock = null;
	public byte[] quaternaryBlock = null;
	public byte[] quinaryBlock = null;
	public byte[] senaryBlock = null;
	public DerCodec reader = new DerCodec();
	DerStructureReader derStructure = null;
	int length;
	boolean optionalFlag = false;
	boolean otherFlag = false;

	public int parseFields(byte[] data, int offset) throws CryptoException {
		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		int tlvLength = seq.valueLength;
		pos += seq.consumed;
		while (true) {

			pos += parseField(data, offset + pos);

			if (offset + pos < 0) {
				throw new CryptoException(CipherString.decode(""));
			}

			if (pos >= seq.consumed + tlvLength) {
				break;
			}
		}

		return pos;
	}

	public int parseField(byte[] data, int offset) throws CryptoException {

		int pos = 0;

		ParsedField seq = reader.readSequence(data, offset + pos);
		pos += seq.consumed;

		if (reader.compareRegion(EmptyByteConstants.emptyBytes6, 0, data, offset + pos, EmptyByteConstants.emptyBytes6.length) == 0) {
			pos += EmptyByteConstants.emptyBytes6.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			primaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, primaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes7, 0, data, offset + pos, EmptyByteConstants.emptyBytes7.length) == 0) {
			pos += EmptyByteConstants.emptyBytes7.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			secondaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, secondaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes8, 0, data, offset + pos, EmptyByteConstants.emptyBytes8.length) == 0) {
			pos += EmptyByteConstants.emptyBytes8.length;

			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				optionalFlag = bool.complete;
				pos += bool.consumed;
			}

			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			saltBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, saltBlock, 0, integer.value.length);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes9, 0, data, offset + pos, EmptyByteConstants.emptyBytes9.length) == 0) {
			pos += EmptyByteConstants.emptyBytes9.length;

			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				otherFlag = bool.complete;
				pos += bool.consumed;
			}

			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			derStructure = new DerStructureReader(integer.value);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes10, 0, data, offset + pos, EmptyByteConstants.emptyBytes10.length) == 0) {

			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.consumed;
			}

			pos += EmptyByteConstants.emptyBytes10.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			quaternaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, quaternaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes11, 0, data, offset + pos, EmptyByteConstants.emptyBytes11.length) == 0) {

			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.consumed;
			}

			pos += EmptyByteConstants.emptyBytes11.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			quinaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, quinaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes12, 0, data, offset + pos, EmptyByteConstants.emptyBytes12.length) == 0) {

			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.consumed;
			}
			pos += EmptyByteConstants.emptyBytes12.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			senaryBlock = new byte[integer.value.length];

			System.arraycopy(integer.value, 0, senaryBlock, 0, integer.value.length);
		}
		else if (reader.compareRegion(EmptyByteConstants.emptyBytes13, 0, data, offset + pos, EmptyByteConstants.emptyBytes13.length) == 0) {
			if (data[offset + pos] == 1) {
				ParsedField bool = reader.readBoolean(data, offset + pos);
				pos += bool.consumed;
			}
			pos += EmptyByteConstants.emptyBytes13.length;
			ParsedField integer = reader.readOctetString(data, offset + pos);
			pos += integer.consumed;

			tertiaryBlock = new byte[integer.value.length];
			System.arraycopy(integer.value, 0, tertiaryBlock, 0, integer.value.length);
		}
		else {

			pos += seq.valueLength;
		}

		return pos;
	}

	public TlvParser(byte[] entry, int offset) throws CryptoException {

		this.length = parseFields(entry, offset);
	}
}
