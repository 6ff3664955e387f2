/*
 * Parses a DER SEQUENCE of integers into word arrays for the modulus, exponents, primes and
 * coefficient of an RSA key. parse checks that the SEQUENCE spans the whole input, skips the first
 * integer, then reads the next eight in order through parseWords. parseWords reports its word
 * count and encoded size through the shared fields wordCount and lengthSize, so each call's
 * results must be copied out before the next call overwrites them.
 */
package com.dalleria.mvaccine.crypto;

public final class KeyParams {
	public int[] modulus;
	public int modulusWords;
	public int[] publicExponent;
	public int publicExponentWords;
	public int[] privateExponent;
	public int privateExponentWords;
	public int[] prime1;
	public int prime1Words;
	public int[] prime2;
	public int prime2Words;
	public int[] exponent1;
	public int exponent1Words;
	public int[] exponent2;
	public int exponent2Words;
	public int[] coefficient;
	int wordCount;
	public int coefficientWords;
	int lengthSize;
	public static final int MAX_WORDS = 64;

	public void parse(byte[] data) throws CryptoException {
		DerCodec codec = new DerCodec();
		if (data == null) {
			throw new CryptoException(
					DhSessionCipher.decodeString(""));
		} else {
			ParsedField sequence = codec.readSequence(data, 0);
			int offset = sequence.headerLength;
			// A byte after the SEQUENCE, or a SEQUENCE longer than the input, makes the lengths
			// differ and is rejected.
			if (sequence.valueLength + offset != data.length) {
				throw new CryptoException(
						DhSessionCipher.decodeString(""));
			} else {
				// Adding headerLength steps over the first integer entirely, the same way
				// lengthSize advances past each later one.
				offset += codec.readInteger(data, offset).headerLength;
				modulus = parseWords(data, offset);
				modulusWords = wordCount;
				offset += lengthSize;
				publicExponent = parseWords(data, offset);
				publicExponentWords = wordCount;
				offset += lengthSize;
				privateExponent = parseWords(data, offset);
				privateExponentWords = wordCount;
				offset += lengthSize;
				prime1 = parseWords(data, offset);
				prime1Words = wordCount;
				offset += lengthSize;
				prime2 = parseWords(data, offset);
				prime2Words = wordCount;
				offset += lengthSize;
				exponent1 = parseWords(data, offset);
				exponent1Words = wordCount;
				offset += lengthSize;
				exponent2 = parseWords(data, offset);
				exponent2Words = wordCount;
				offset += lengthSize;
				coefficient = parseWords(data, offset);
				coefficientWords = wordCount;
			}
		}
	}

	public KeyParams() {
		// parse replaces these arrays with the ones parseWords returns, so these sizes only matter
		// for an instance that is never parsed.
		modulus = new int[65];
		publicExponent = new int[33];
		privateExponent = new int[65];
		prime1 = new int[33];
		prime2 = new int[33];
		exponent1 = new int[33];
		exponent2 = new int[33];
		coefficient = new int[33];
	}

	public int[] parseWords(byte[] data, int offset) throws CryptoException {
		ParsedField field = new DerCodec().readInteger(data, offset);
		int end = field.headerLength + offset;
		int skip;
		// skip leading zero bytes of the integer value
		for (skip = 0; field.value[skip] == 0; ++skip)
			;

		// Rounds the remaining byte count up to 32-bit words: 129 bytes with one leading zero
		// leave 128, so (128 + 3) / 4 = 32 words, while 130 bytes with no zero give 133 / 4 = 33.
		wordCount = (field.valueLength - skip + 3) / 4;
		// More than 64 words, which is 2048 bits, is rejected with the count appended to the
		// message.
		if (wordCount > 64) {
			throw new CryptoException(new StringBuilder().insert(0,
					DhSessionCipher.decodeString("")).append(wordCount)
					.toString());
		}
		lengthSize = end - offset;
		// Only the bytes from skip onward are converted, so leading zeros never enter the word
		// array.
		return RsaCipher.bytesToWords(field.value, skip);
	}

	public KeyParams(byte[] data) throws CryptoException {
		parse(data);
	}
}
