/*
 * Encodes and decodes DER (ASN.1) tag-length-value elements as byte arrays. Encoders build the
 * content and pass it to setTypeLen, which prepends the tag and a short- or long-form length built
 * the same way as setLen. Each d-prefixed decoder checks the tag at an offset, reads the length
 * through getLen, bounds the content with checkLen where it copies any, and returns a KSDerType
 * whose ret is the number of bytes consumed, so the caller parses the next element at offset +
 * ret. dSEQUENCE, dSET and dCONTEXTSPECIFIC consume only the header, so the caller walks the
 * children inside.
 */
package com.dalleria.kscvr;

import java.io.Serializable;

public class KSDer implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Tag bytes written first in each element by the encoders and matched exactly by the
	 * d-prefixed decoders.
	 */
	public static final byte DERTYPE_BOOLEAN = (byte) 0x01;
	public static final byte DERTYPE_INTEGER = (byte) 0x02;
	public static final byte DERTYPE_BITSTRING = (byte) 0x03;
	public static final byte DERTYPE_OCTETSTRING = (byte) 0x04;
	public static final byte DERTYPE_NULL = (byte) 0x05;
	public static final byte DERTYPE_OBJECTIDENTIFIER = (byte) 0x06;
	public static final byte DERTYPE_ENUMERATED = (byte) 0x0A;
	public static final byte DERTYPE_SEQUENCE = (byte) 0x30;
	public static final byte DERTYPE_SET = (byte) 0x31;
	public static final byte DERTYPE_PRINTABLESTRING = (byte) 0x13;
	public static final byte DERTYPE_NUMERICSTRING = (byte) 0x12;
	public static final byte DERTYPE_IA5STRING = (byte) 0x16;
	public static final byte DERTYPE_GENERALIZEDTIME = (byte) 0x18;
	public static final byte DERTYPE_UTCTIME = (byte) 0x17;
	/* for [0] .. [3] : 0xA0, 0xA1, 0xA2, 0xA3 */
	public static final byte DERTYPE_CONTEXTSPECIFIC = (byte) 0xA0;

	public static final byte DERTYPE_UTF8STRING = (byte) 0x0C;

	/**
	 * Returns 0 when the len bytes match, otherwise the 1-based index of the first differing byte;
	 * it never says which side is larger. Both ranges must lie inside their arrays.
	 */
	public static int byteCompare(byte a[], int apos, byte b[], int bpos, int len) {
		for (int i = 0; i < len; i++) {
			if (a[apos + i] != b[bpos + i]) {
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * Arrays of different lengths return the length difference, which can be negative; equal
	 * lengths compare like the ranged form, so {1,2} against {1,3} gives 2.
	 */
	public static int byteCompare(byte a[], byte b[]) {
		if (a.length != b.length)
			return a.length - b.length;

		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return i + 1;
			}
		}

		return 0;
	}

	/**
	 * Builds only the DER length octets: below 128 a single byte, otherwise 0x80 plus the count of
	 * big-endian bytes that follow. For 300, dest is 82 01 2C and len is 3.
	 */
	public static KSDerType setLen(int len) {
		KSDerType type = new KSDerType();
		if (len < 128) {
			type.len = 1;
			type.dest = new byte[1];
			type.dest[0] = (byte) (len % 256);
		} else if (len >= 128 && len < 256) {
			type.len = 2;
			type.dest = new byte[2];
			type.dest[0] = (byte) (0x80 | 0x01);
			type.dest[1] = (byte) (len % 256);
		} else if (len >= 256 && len < 65536) {
			type.len = 3;
			type.dest = new byte[3];
			type.dest[0] = (byte) (0x80 | 0x02);
			type.dest[1] = (byte) (len / 256);
			type.dest[2] = (byte) (len % 256);
		} else if (len >= 65536 && len < 16777216) {
			type.len = 4;
			type.dest = new byte[4];
			type.dest[0] = (byte) (0x80 | 0x03);
			type.dest[1] = (byte) ((len >>> 16) & 0xFF);
			type.dest[2] = (byte) ((len >>> 8) & 0xFF);
			type.dest[3] = (byte) (len & 0xFF);
		} else {
			type.len = 5;
			type.dest = new byte[5];
			type.dest[0] = (byte) (0x80 | 0x04);
			type.dest[1] = (byte) ((len >>> 24) & 0xFF);
			type.dest[2] = (byte) ((len >>> 16) & 0xFF);
			type.dest[3] = (byte) ((len >>> 8) & 0xFF);
			type.dest[4] = (byte) (len & 0xFF);
		}

		return type;
	}

	/**
	 * Reverses setLen: len becomes the content length and ret the number of length bytes read, so
	 * 82 01 2C gives len 300 and ret 3. A first byte of 128 or more other than 0x81 to 0x83 is
	 * read as four following bytes.
	 */
	public static KSDerType getLen(byte data[], int pos) {
		KSDerType type = new KSDerType();
		int iterator;

		if (cint(data[pos]) < 128) {
			iterator = pos + 1;
			type.len = cint(data[pos]);
		} else {
			iterator = pos + 1;
			if (cint(data[pos]) == 0x81) {
				iterator = pos + 2;
				type.len = cint(data[pos + 1]);
			} else if (cint(data[pos]) == 0x82) {
				type.len = cint(data[pos + 1]) * 256;
				type.len += cint(data[pos + 2]);
				iterator = pos + 3;
			} else if (cint(data[pos]) == 0x83) {
				type.len = cint(data[pos + 1]) * 65536;
				type.len += cint(data[pos + 2]) * 256;
				type.len += cint(data[pos + 3]);
				iterator = pos + 4;
			} else {
				type.len = cint(data[pos + 1]) * 16777216;
				type.len += cint(data[pos + 2])* 65536;
				type.len += cint(data[pos + 3])* 256;
				type.len += cint(data[pos + 4]);
				iterator = pos + 5;
			}
		}
		type.ret = iterator - pos;
		return type;
	}

	/**
	 * Widens a byte to 0..255 so tags and lengths above 0x7F are not sign-extended.
	 */
	public static int cint(byte val) {
		return val & 0xFF;
	}

	/**
	 * Throws unless len is non-negative and all len bytes from iterator lie inside origin;
	 * comparing against origin.length - iterator avoids overflowing iterator + len.
	 */
	private static void checkLen(byte[] origin, int iterator, int len) throws KSException {
		if (len < 0 || iterator < 0 || len > origin.length - iterator)
			throw new KSException("Invalid length");
	}

	public static byte[] setTypeLen(byte type, byte[] src) {
		return setTypeLen(type, src, src.length);
	}

	/**
	 * Copies only the first len bytes of src after the header, so src must hold at least len
	 * bytes. For len 200 the result is the tag, 81, C8, then the 200 bytes, 203 in all.
	 */
	public static byte[] setTypeLen(byte type, byte[] src, int len) {
		byte[] dest;
		int iterator;
		if (len < 128) {
			dest = new byte[len + 2];
			dest[0] = type;
			dest[1] = (byte) (len % 256);
			iterator = 2;
		} else if (len >= 128 && len < 256) {
			dest = new byte[len + 3];
			dest[0] = type;
			dest[1] = (byte) (0x80 | 0x01);
			dest[2] = (byte) (len % 256);
			iterator = 3;
		} else if (len >= 256 && len < 65536) {
			dest = new byte[len + 4];
			dest[0] = type;
			dest[1] = (byte) (0x80 | 0x02);
			dest[2] = (byte) (len / 256);
			dest[3] = (byte) (len % 256);
			iterator = 4;
		} else if (len >= 65536 && len < 16777216) {
			dest = new byte[len + 5];
			dest[0] = type;
			dest[1] = (byte) (0x80 | 0x03);
			dest[2] = (byte) ((len >>> 16) & 0xFF);
			dest[3] = (byte) ((len >>> 8) & 0xFF);
			dest[4] = (byte) (len & 0xFF);
			iterator = 5;
		} else {
			dest = new byte[len + 6];
			dest[0] = type;
			dest[1] = (byte) (0x80 | 0x04);
			dest[2] = (byte) ((len >>> 24) & 0xFF);
			dest[3] = (byte) ((len >>> 16) & 0xFF);
			dest[4] = (byte) ((len >>> 8) & 0xFF);
			dest[5] = (byte) (len & 0xFF);
			iterator = 6;
		}
		System.arraycopy(src, 0, dest, iterator, len);
		return dest;
	}

	/**
	 * The first content byte carries bit, the count of unused bits in the last byte, masked to
	 * eight bits; dBITSTRING reads it back into unusedBit.
	 */
	public static byte[] BITSTRING(byte[] src, int bit) {
		byte[] dummy = new byte[src.length + 1];
		dummy[0] = (byte) (bit & 0xFF);
		System.arraycopy(src, 0, dummy, 1, src.length);
		return setTypeLen(DERTYPE_BITSTRING, dummy);
	}

	public static byte[] OCTETSTRING(byte[] src) {
		return setTypeLen(DERTYPE_OCTETSTRING, src);
	}

	public static byte[] PrintableString(byte[] src) {
		return setTypeLen(DERTYPE_PRINTABLESTRING, src);
	}

	public static byte[] UTF8String(byte[] src) {
		return setTypeLen(DERTYPE_UTF8STRING, src);
	}

	public static byte[] NumericString(byte[] src) {
		return setTypeLen(DERTYPE_NUMERICSTRING, src);
	}

	/**
	 * Writes the shortest form of the four bytes from KSUtil.intToByte by skipping zero bytes from
	 * index 0; zero itself is written directly as 02 01 00.
	 */
	public static byte[] INTEGER(int src) {
		byte[] dummy = KSUtil.intToByte(src);
		byte[] ret;

		if (src == 0) {
			ret = new byte[] { DERTYPE_INTEGER, 1, 0 };
		} else {
			int iterator = 0;
			for (iterator = 0; iterator < 4; iterator++) {
				if (dummy[iterator] != 0)
					break;
			}
			// a leading byte with its high bit set keeps one zero byte before it, or it reads as negative
			if (iterator > 0 && dummy[iterator] < 0)
				iterator--;

			// If intToByte gives 00 00 00 80, the scan stops at 3, steps back to 2 for the sign,
			// and the result is 02 02 00 80.
			ret = new byte[6 - iterator];
			ret[0] = DERTYPE_INTEGER;
			ret[1] = (byte) (4 - iterator);
			System.arraycopy(dummy, iterator, ret, 2, 4 - iterator);
		}

		return ret;
	}

	/**
	 * Treats origin as an unsigned big-endian magnitude: a first byte of 0x80 or more gets a 0x00
	 * prefix so it stays positive. origin must be non-empty because origin[0] is read.
	 */
	public static byte[] INTEGER(byte[] origin) {
		byte[] ret;

		if ((origin[0] & 0xFF) < 128) {
			ret = new byte[origin.length];
			System.arraycopy(origin, 0, ret, 0, origin.length);
		} else {
			ret = new byte[origin.length + 1];
			ret[0] = (byte) 0x00;
			System.arraycopy(origin, 0, ret, 1, origin.length);
		}

		ret = setTypeLen(DERTYPE_INTEGER, ret);
		return ret;
	}

	/**
	 * Only the low eight bits of src are kept in one content byte, so 300 is written as 0A 01 2C.
	 */
	public static byte[] ENUMERATED(int src) {
		byte[] ret = new byte[3];
		ret[0] = DERTYPE_ENUMERATED;
		ret[1] = (byte) (0x01);
		ret[2] = (byte) src;
		return ret;
	}
	
	public static byte[] SEQUENCE(byte[] origin) {
		return setTypeLen(DERTYPE_SEQUENCE, origin);
	}

	public static byte[] SET(byte[] origin) {
		return setTypeLen(DERTYPE_SET, origin);
	}

	/**
	 * Adds spec to 0xA0, the constructed context-specific tag, so spec 1 gives A1; spec must fit
	 * the tag-number bits for the sum to keep that class.
	 */
	public static byte[] CONTEXTSPECIFIC(byte[] origin, byte spec) {
		return setTypeLen((byte) (spec + DERTYPE_CONTEXTSPECIFIC), origin);
	}

	/**
	 * Adds spec to 0x80, the primitive context-specific form, so spec 2 gives 82; dCONTEXTSPECIFIC
	 * recovers spec from either form.
	 */
	public static byte[] CONTEXTSPECIFIC0(byte[] origin, byte spec) {
		return setTypeLen((byte) (spec + 0x80), origin);
	}
	
	/**
	 * Accepts only 01 01 xx, where any nonzero value byte means true; ret is always 3.
	 */
	public static KSDerType dBOOLEAN(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		KSDerType dtype = new KSDerType();
		if (origin[iterator++] != DERTYPE_BOOLEAN)
			throw new KSException("Tag is not BOOLEAN (1)");

		// length
		if (origin[iterator++] != 1)
			throw new KSException("Invalid boolean length");

		if (origin[iterator++] == 0) {
			dtype.bool = false;
		} else {
			dtype.bool = true;
		}

		dtype.ret = iterator - offset;
		return dtype;
	}

	/**
	 * num is the content read as an unsigned big-endian number with no sign extension, so 02 02 01
	 * 2C gives 300 and 02 01 FF gives 255; dest keeps the raw content bytes.
	 */
	public static KSDerType dINTEGER(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_INTEGER)
			throw new KSException("Tag is not INTEGER (2)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;
		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];
		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);

		for (int i = 1; i <= dtype.len; i++) {
			dtype.num += (origin[iterator++] & 0xFF) << ((dtype.len - i) * 8);
		}

		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dBITSTRING(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_BITSTRING)
			throw new KSException("Tag is not BITSTRING (3)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		dtype.unusedBit = origin[iterator++];
		// The encoded length counts the unused-bits byte, so one is taken off to leave only the
		// bit data in dest.
		dtype.len--;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];
		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	/**
	 * Like the string, identifier and time decoders that follow, returns the content in dest with
	 * ret covering tag, length and content, so the caller continues at offset + ret.
	 */
	public static KSDerType dOCTETSTRING(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_OCTETSTRING)
			throw new KSException("Tag is not OCTETSTRING (4)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dPrintableString(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_PRINTABLESTRING)
			throw new KSException("Tag is not PrintableString (19)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dNumericString(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_NUMERICSTRING)
			throw new KSException("Tag is not PrintableString (18)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dIA5STRING(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_IA5STRING)
			throw new KSException("");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dUTF8String(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_UTF8STRING)
			throw new KSException("Tag is not UTF8String (12)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dOBJECTIDENTIFIER(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_OBJECTIDENTIFIER)
			throw new KSException("Tag is not OBJECTIDENTIFIER (6)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	/**
	 * Reads only the first content byte and sign-extends it, so 0A 01 FF gives num -1; ret counts
	 * one content byte whatever the length says.
	 */
	public static KSDerType dENUMERATED(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_ENUMERATED)
			throw new KSException("Tag is not ENUMERATED (10)");

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		dtype.num = origin[iterator];
		++iterator;
		dtype.ret = iterator - offset;

		return dtype;
	}

	public static KSDerType dGeneralizedTime(byte[] origin, int offset) throws KSException {
		int iterator = offset;
		if (origin[iterator++] != DERTYPE_GENERALIZEDTIME)
			throw new KSException("Tag is not GENERALIZEDTIME but " + origin[iterator - 1]);

		KSDerType dtype = getLen(origin, iterator);
		iterator += dtype.ret;

		checkLen(origin, iterator, dtype.len);
		dtype.dest = new byte[dtype.len];

		System.arraycopy(origin, iterator, dtype.dest, 0, dtype.len);
		iterator += dtype.len;

		dtype.ret = iterator - offset;

		return dtype;
	}

	/**
	 * ret covers only the tag and length bytes, 2 for 30 05 ..., so offset + ret points at the
	 * first child and len is the span the caller must walk.
	 */
	public static KSDerType dSEQUENCE(byte[] origin, int iterator) throws KSException {
		if (origin[iterator++] != DERTYPE_SEQUENCE)
			throw new KSException("Tag is not SEQUENCE (48)");

		KSDerType dtype = getLen(origin, iterator);
		dtype.ret += 1;
		return dtype;
	}

	/**
	 * Same header-only read as dSEQUENCE, for the SET tag.
	 */
	public static KSDerType dSET(byte[] origin, int iterator) throws KSException {
		if (origin[iterator++] != DERTYPE_SET)
			throw new KSException("Tag is not SET (49)");

		KSDerType dtype = getLen(origin, iterator);
		dtype.ret += 1;
		return dtype;
	}

	/**
	 * Accepts any tag whose top two bits are 10. With bit 5 clear (tag >>> 5 == 4) the primitive
	 * form loses 0x80, otherwise 0xA0 is taken off, so A1 gives spec 1 and 82 gives spec 2; ret
	 * covers only the header.
	 */
	public static KSDerType dCONTEXTSPECIFIC(byte[] origin, int iterator) throws KSException {
		int tag;

		tag = origin[iterator++] & 0xFF;

		if ((tag >>> 6) != 2)
			throw new KSException("Tag >> 6 is not 0x02");

		if ((tag >>> 5) == 4)
			tag -= (0x80);
		else
			tag -= 0xA0;

		KSDerType dtype = getLen(origin, iterator);

		dtype.ret += 1;
		dtype.spec = tag;

		return dtype;
	}

}
