/*
 * Builds and reads DER tag-length-value bytes by hand. Every encoder goes through
 * encodeTlvWithLength, which picks the length form. Each reader checks its tag byte, calls
 * readLength and returns a ParsedField whose headerLength tells the caller how far to move. The
 * SEQUENCE, SET and context-tag readers stop after the header so the caller walks the contents.
 * The other readers copy the value out and count it in headerLength. Nothing is kept between
 * calls.
 */
package com.dalleria.mvaccine.crypto;

/**
 * ASN1 Interface
 */
public final class DerCodec {
	/**
	 * One-byte identifiers: 0x30 and 0x31 are universal 16 and 17 with the constructed bit 0x20,
	 * and 0xa0 is context class, constructed, number 0.
	 */
	public static final byte tagBoolean = 0x01;
	public static final byte tagInteger = 0x02;
	public static final byte tagBitString = 0x03;
	public static final byte tagOctetString = 0x04;
	public static final byte tagNull = 0x05;
	public static final byte tagObjectIdentifier = 0x06;
	public static final byte tagUtf8String = 0x0c;
	public static final byte tagPrintableString = 0x13;
	public static final byte tagIa5String = 0x16;
	public static final byte tagUtcTime = 0x17;
	public static final byte tagGeneralizedTime = 0x18;
	public static final byte tagSequence = 0x30;
	public static final byte tagSet = 0x31;
	public static final byte tagContextZero = (byte) 0xa0;

	/**
	 * Widens without sign extension, so 0x81 gives 129, which the length checks rely on.
	 */
	public int toUnsigned(byte b) {
		return (b & 0xff);
	}

	/**
	 * Copies only the first valueLength bytes of value. Length 300 gives tag, 82 01 2C and 300
	 * bytes, 304 in all.
	 */
	public byte[] encodeTlvWithLength(byte tag, byte[] value, int valueLength) {
		int nOffset = 0;
		byte[] der;
		if (valueLength >= 128 && valueLength < 256) {
			der = new byte[valueLength + 3];
			der[nOffset++] = tag;
			der[nOffset++] = (byte) 0x81;
			der[nOffset++] = (byte) (valueLength % 256);
		} else if (valueLength >= 256) {
			der = new byte[valueLength + 4];
			der[nOffset++] = tag;
			der[nOffset++] = (byte) 0x82;
			der[nOffset++] = (byte) (valueLength / 256);
			der[nOffset++] = (byte) (valueLength % 256);
		} else {
			der = new byte[valueLength + 2];
			der[nOffset++] = tag;
			der[nOffset++] = (byte) (valueLength % 256);
		}
		System.arraycopy(value, 0, der, nOffset, valueLength);
		return der;
	}
	
	public byte[] encodeTlv(byte tag, byte[] value) {
		return encodeTlvWithLength(tag, value, value.length);
	}
	/**
	 * Sets the top bit, making a primitive context tag: nNumber 3 gives 0x83.
	 */
	public byte[] encodeContextTag(byte[] value, byte nNumber) {
		return encodeTlv((byte) (nNumber + 128), value);
	}
	/**
	 * Narrowing nNumber minus 96 gives 0xa0 plus nNumber: 0 gives -96, which is 0xa0 as a byte.
	 */
	public byte[] encodeDerivedTag(byte[] value, byte nNumber) {
		return encodeTlv((byte) (nNumber - 96), value);
	}
	public byte[] encodeSequence(byte[] seq) {
		return encodeTlv(tagSequence, seq);
	}
	public byte[] encodeSet(byte[] set) {
		return encodeTlv(tagSet, set);
	}
	public byte[] encodeOctetString(byte[] os) {
		return encodeTlv(tagOctetString, os);
	}
	
	public byte[] encodeIntegerValue(int nValue) {
		int nOffset;
		byte[] buf = FileUtils.intToBytes(nValue);
		// Zero would strip to no bytes, so it returns 02 01 00 directly.
		if (nValue == 0) {
			return new byte[] {tagInteger, 1, 0};
		}
		for (nOffset = 0; nOffset < 4 && buf[nOffset] == 0; nOffset++);
		if (nOffset > 0 && buf[nOffset] < 0) nOffset--;	// a leading zero keeps a positive value positive
		// For buf 00 00 00 80 the scan stops at 3, the high bit steps it back to 2, and the result
		// is 02 02 00 80.
		byte[] der = new byte[2 + (4 - nOffset)];
		der[0] = tagInteger;
		der[1] = (byte) (4 - nOffset);
		System.arraycopy(buf, nOffset, der, 2, 4 - nOffset);
		return der;
	}
	/**
	 * The length must be exactly 1. Any nonzero content byte sets complete, and headerLength ends
	 * as 3, the whole element.
	 */
	public ParsedField readBoolean(byte[] der, int offset) throws CryptoException {
		int start = offset;
		ParsedField val = new ParsedField();
		if (der[offset] != tagBoolean) {
			throw new CryptoException(decodeString(""));
		}
		offset++;

		if (der[offset] != 1) {
			throw new CryptoException(CryptoException.decodeString(""));
		}
		offset++;

		if (der[offset] == 0) {
			val.complete = false;
		} else {
			val.complete = true;
		}
		offset++;
		val.headerLength = offset - start;
		return val;
	}
	/**
	 * headerLength counts only the length field. A first byte under 128 is the length, 0x81 takes
	 * one more byte, and any other takes two big-endian, so 82 01 2C gives 300 with headerLength
	 * 3.
	 */
	public ParsedField readLength(byte[] der, int offset) {
		int start = offset;
		ParsedField val = new ParsedField();
		if (toUnsigned(der[offset]) < 128) {
			val.valueLength = toUnsigned(der[offset++]);
		} else {
			if (toUnsigned(der[offset++]) == 129) {
				val.valueLength = toUnsigned(der[offset++]);
			} else {
				val.valueLength = toUnsigned(der[offset++]) * 256;
				val.valueLength += toUnsigned(der[offset++]);
			}
		}
		val.headerLength = offset - start;
		return val;
	}

	/**
	 * Besides copying the content into value, it adds the bytes big-endian into tag, so 01 00
	 * gives 256. headerLength ends as the whole element.
	 */
	public ParsedField readInteger(byte[] der, int offset)
			throws CryptoException {
		int start = offset;
		if (der[offset++] != tagInteger) {
			throw new CryptoException(decodeString(""));
		}
		ParsedField val = readLength(der, offset);
		offset += val.headerLength;
		val.value = new byte[val.valueLength];
		System.arraycopy(der, offset, val.value, 0, val.valueLength);
		for (int i = 1; i <= val.valueLength; i++) {
			val.tag += ((der[offset++] & 0xFF) << ((val.valueLength - i) * 8));
		}
		val.headerLength = offset - start;
		return val;
	}
	
	public ParsedField readSequence(byte[] der, int offset) throws CryptoException {
		ParsedField val;
		if (der[offset++] != tagSequence) {
			throw new CryptoException(decodeString(""));
		}
		val = readLength(der, offset);
		val.headerLength++;
		return val;
	}
	
	/**
	 * Same as readSequence for tag 0x31.
	 */
	public ParsedField readSet(byte[] der, int offset) throws CryptoException {
		ParsedField val;
		if (der[offset++] != tagSet) {
			throw new CryptoException(decodeString(""));
		}
		val = readLength(der, offset);
		val.headerLength++;
		return val;
	}
	
	public ParsedField readOctetString(byte[] der, int offset)
			throws CryptoException {
		int start = offset;
		ParsedField val;
		if (der[offset++] != tagOctetString) {
			throw new CryptoException(CryptoException.decodeString(""));
		}
		val = readLength(der, offset);
		offset += val.headerLength;
		val.value = new byte[val.valueLength];
		System.arraycopy(der, offset, val.value, 0, val.valueLength);
		// Unlike readSequence, headerLength covers tag, length and content, so it reaches the next
		// element.
		val.headerLength = val.valueLength + offset - start;
		return val;
	}

	public ParsedField readBitString(byte[] der, int offset)
			throws CryptoException {
		int start = offset;
		ParsedField val = null;
		if (der[offset++] != tagBitString) {
			throw new CryptoException(
					CryptoException.decodeString(""));
		}
		val = readLength(der, offset);
		offset += val.headerLength;
		// The first content byte counts unused trailing bits. It goes into padding and is left out
		// of value, so valueLength is one less.
		val.padding = der[offset++];
		val.valueLength--;
		val.value = new byte[val.valueLength];
		System.arraycopy(der, offset, val.value, 0, val.valueLength);
		val.headerLength = offset + val.valueLength - start;
		return val;
	}
	
	/**
	 * Returns the raw content bytes without splitting them into arcs. headerLength spans the whole
	 * element.
	 */
	public ParsedField readObjectIdentifier(byte[] der, int offset)
			throws CryptoException {
		int start = offset;
		ParsedField val = null;
		if (der[offset++] != tagObjectIdentifier) {
			throw new CryptoException(
					CryptoException.decodeString(""));
		}
		val = readLength(der, offset);
		offset += val.headerLength;
		val.value = new byte[val.valueLength];
		System.arraycopy(der, offset, val.value, 0, val.valueLength);
		val.headerLength = offset + val.valueLength - start;
		return val;
	}
	/**
	 * The top two bits must be 10. Bits 100 mean primitive and 0x80 is removed, otherwise 0xa0 is
	 * removed, so 0x81 and 0xa1 both set status to 1. Only the header is consumed.
	 */
	public ParsedField readContextTag(byte[] der, int offset)
			throws CryptoException {
		ParsedField val = null;
		int tag = toUnsigned(der[offset++]);
		int tagClass = tag >>> 6;
		if (tagClass != 2) {
			throw new CryptoException(decodeString(""));
		}
		tagClass = tag >>> 5;
		if (tagClass == 4) {
			tag -= 0x80;
		} else {
			tag -= 0xa0;
		}
		val = readLength(der, offset);
		val.headerLength++;
		val.status = tag;
		return val;
	}

	public ParsedField readIa5String(byte[] der, int offset)
			throws CryptoException {
		int start = offset;
		ParsedField val = null;
		if (der[offset++] != tagIa5String) {
			throw new CryptoException(
					CryptoException.decodeString(""));
		}
		val = readLength(der, offset);
		offset += val.headerLength;
		val.value = new byte[val.valueLength];
		System.arraycopy(der, offset, val.value, 0, val.valueLength);
		val.headerLength = offset + val.valueLength - start;
		return val;
	}
	
	/**
	 * Builds the length-field bytes for the number in value: 200 gives 81 C8 and 300 gives 82 01
	 * 2C.
	 */
	public ParsedField makeIntField(int tag) {
		ParsedField val = new ParsedField();
		int len;
		if (tag >= 128 && tag < 256) {
			len = 2;
			val.valueLength = len;
			val.value = new byte[len];
			val.value[0] = (byte) 0x81;
			val.value[1] = (byte) (tag % 256);
		} else if (tag >= 256) {
			len = 3;
			val.valueLength = len;
			val.value = new byte[len];
			val.value[0] = (byte) 0x82;
			val.value[1] = (byte) (tag / 256);
			val.value[2] = (byte) (tag % 256);
		} else {
			len = 1;
			val.valueLength = len;
			val.value = new byte[len];
			val.value[0] = (byte) (tag % 256);
		}
		return val;
	}
	
	/**
	 * Returns 0 on a match, else the one-based index of the first mismatch.
	 */
	public int compareRange(byte[] a, int ao, byte[] b, int bo, int len) {
		for (int i = 0; i < len; i++) {
			if (a[ao + i] != b[bo + i]) {
				return (i + 1);
			}
		}
		return 0;
	}
	/**
	 * Unequal lengths return a.length minus b.length. Otherwise it gives 0 or the one-based first
	 * mismatch.
	 */
	public int compareBytes(byte[] a, byte[] b) {
		if (a.length != b.length) {
			return (a.length - b.length);
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return (i + 1);
			}
		}
		return 0;
	}
	public static String decode(String str) {
		return str;
	}
	public static String unscramble(String str) {
		return str;
	}
	/**
	 * Walks backward from the last char, XORing chars alternately with 0x38 and 0x05, so each key
	 * depends on the distance from the end.
	 */
	public static String decodeString(String str) {
		int nLen = str.length();
		char[] chars = new char[nLen];
		for (nLen--; nLen >= 0; nLen--) {
			chars[nLen] = (char) (str.charAt(nLen) ^ 0x38);
			nLen--;
			if(nLen < 0)
				break;
			chars[nLen] = (char) (str.charAt(nLen) ^ 0x05);
		}
		return new String(chars);
	}
}
