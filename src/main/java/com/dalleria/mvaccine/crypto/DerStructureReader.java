/*
 * Walks a DER SEQUENCE of entries, each an OID that may be followed by a SEQUENCE of sub-entries,
 * and checks that the lengths add up. Each sub-entry is itself a SEQUENCE of an OID and either an
 * IA5String or a SEQUENCE. The constructor starts at offset zero and stores the byte count reached
 * in totalLength. oidBytes, valueBytes and paramBytes hold only the most recently read values,
 * since each read overwrites them.
 */
package com.dalleria.mvaccine.crypto;

import com.solrelia.smartmedic.core.AutoConnections;

public final class DerStructureReader {
	int totalLength;
	public DerCodec reader = new DerCodec();
	byte[] oidBytes = null;
	byte[] paramBytes = null;
	byte[] valueBytes = null;

	/**
	 * Returns the bytes consumed from offset; if the OID alone reaches the end of the outer
	 * SEQUENCE, there are no sub-entries and it returns early.
	 */
	public int skipSequence(byte[] data, int offset) throws CryptoException {
		ParsedField outer = reader.readSequence(data, offset);
		int valueLength = outer.valueLength;
		int start = outer.headerLength + offset;
		int position = start + readOid(data, start);
		int consumed = position - offset;
		if (consumed >= outer.headerLength + valueLength) {
			return consumed;
		}
		ParsedField inner = reader.readSequence(data, position);
		int cursor = position + inner.headerLength;
		// Steps over sub-entries until the consumed count reaches the bound; a cursor that goes
		// negative is rejected with a CryptoException.
		do {
			cursor += skipElement(data, cursor);
			if (cursor < 0) {
				throw new CryptoException(
						CipherString.decodeString(""));
			}
			consumed = cursor - offset;
		} while (consumed < inner.headerLength + valueLength);
		return consumed;
	}

	public int readValue(byte[] data, int offset) throws CryptoException {
		ParsedField field = reader.readObjectIdentifier(data, offset);
		valueBytes = new byte[field.valueLength];
		System.arraycopy(field.value, 0, valueBytes, 0, field.valueLength);
		return field.headerLength;
	}

	public int parseSequence(byte[] data, int offset) throws CryptoException {
		ParsedField sequence = reader.readSequence(data, offset);
		int valueLength = sequence.valueLength;
		int cursor = sequence.headerLength + offset;
		int consumed;
		// Hands each entry to skipSequence and stops once the consumed count reaches the outer
		// header plus value length.
		do {
			cursor += skipSequence(data, cursor);
			if (cursor < 0) {
				throw new CryptoException(
						CipherString.decodeString(""));
			}
			consumed = cursor - offset;
		} while (consumed < sequence.headerLength + valueLength);
		return consumed;
	}

	public DerStructureReader(byte[] data) throws CryptoException {
		totalLength = parseSequence(data, 0);
	}

	/**
	 * Copies an IA5String value into paramBytes, steps over a SEQUENCE by its header plus value
	 * length, and throws on any other tag; the result is end minus offset.
	 */
	public int readAlgorithm(byte[] data, int offset) throws CryptoException {
		int tag = reader.toUnsigned(data[offset]);
		int end;
		if (tag == DerCodec.tagIa5String) {
			ParsedField field = reader.readIa5String(data, offset);
			paramBytes = new byte[field.valueLength];
			System.arraycopy(field.value, 0, paramBytes, 0, field.valueLength);
			end = field.headerLength + offset;
		} else {
			if (tag != DerCodec.tagSequence) {
				throw new CryptoException(AutoConnections.decode(""));
			}
			ParsedField field = reader.readSequence(data, offset);
			int start = field.headerLength + offset;
			end = field.valueLength + start;
		}

		return end - offset;
	}

	/**
	 * Reads one sub-entry SEQUENCE header, then its OID through readValue and its parameter
	 * through readAlgorithm, and returns the bytes stepped over.
	 */
	public int skipElement(byte[] data, int offset) throws CryptoException {
		ParsedField sequence = reader.readSequence(data, offset);
		int position = offset + sequence.headerLength;
		position += readValue(data, position);
		position += readAlgorithm(data, position);
		return position - offset;
	}

	public int readOid(byte[] data, int offset) throws CryptoException {
		ParsedField field = reader.readObjectIdentifier(data, offset);
		oidBytes = new byte[field.valueLength];
		System.arraycopy(field.value, 0, oidBytes, 0, field.valueLength);
		return field.headerLength;
	}
}
