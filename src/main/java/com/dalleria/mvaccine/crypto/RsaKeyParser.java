/*
 * Splits a DER SEQUENCE of two INTEGERs into modulus and exponent words. readWords hands back its
 * counts through wordCount and consumedLength, so parse reads them after each call, before the
 * next call overwrites them.
 */
package com.dalleria.mvaccine.crypto;

/**
 * Parses a DER sequence of two integers into word arrays.
 */

public final class RsaKeyParser {
	/**
	 * 64 four-byte words is 256 content bytes after leading zeros.
	 */
	public static final int MAX_WORDS = 64;
	
	public int[] modulus;
	public int[] exponent;
	public int modulusWords;	
	public int exponentWords;
	int wordCount;
	int consumedLength;
	
	public int[] readWords(byte[] der, int offset) throws CryptoException {
		int i;
		DerCodec clsDerInterface = new DerCodec();
		ParsedField val = clsDerInterface.readInteger(der, offset);
		int nConsumed = offset + val.headerLength;
		// Skips leading zeros: 129 bytes with a leading 00 leave 128, which gives 32 words.
		for (i = 0; val.value[i] == 0; i++);
		wordCount = ((val.valueLength - i) + 3) / 4;
		if (wordCount > MAX_WORDS) {
			throw new CryptoException(decodeString("") + wordCount);
		}
		consumedLength = nConsumed - offset;
		return RsaCipher.bytesToWords(val.value, i);
	}
	public RsaKeyParser() {
		modulus = new int[MAX_WORDS + 1];
		exponent = new int[(MAX_WORDS / 2) + 1];
	}
	public RsaKeyParser(byte[] key) throws CryptoException {
		parse(key);
	}

	public void parse(byte[] der) throws CryptoException
	{
		DerCodec codec = new DerCodec();
		if (der == null) {
			throw new CryptoException(DhSessionCipher.decodeString(""));
		}
		ParsedField val = codec.readSequence(der, 0);
		int offset = val.headerLength;
		// The sequence must end exactly at the array's end.
		if (offset + val.valueLength != der.length) {
			throw new CryptoException(decodeString(""));
		}
		modulus = readWords(der, offset);
		modulusWords = wordCount;
		// The exponent starts after the modulus, at offset plus the first call's consumedLength.
		exponent = readWords(der, offset += consumedLength);
		exponentWords = wordCount;
	}
	
	public static String decode(String str) {
		return str;
	}

	/**
	 * The same backward XOR as DerCodec.decodeString, with keys 0x5 and 0x6e.
	 */
	public static String decodeString(String str) {
		int nLen = str.length();
		char[] chars = new char[nLen];
		for (nLen--; nLen >= 0; nLen--) {
			chars[nLen] = (char) (str.charAt(nLen) ^ 0x5);
			nLen--;
			if(nLen < 0)
				break;
			chars[nLen] = (char) (str.charAt(nLen) ^ 0x6e);
		}
		return new String(chars);
	}
}
