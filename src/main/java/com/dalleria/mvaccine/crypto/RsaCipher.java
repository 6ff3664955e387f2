/*
 * Implements PKCS#1 v1.5 style RSA over little-endian int word arrays. padBlock and
 * encodeDigestBlock build blocks, bytesToWords and wordsToBytes convert between big-endian bytes
 * and words, and MultiPrecisionMath does the exponentiation. encryptPublic and verifyDigest use
 * RsaKeyParser's public exponent, while decryptPrivate and sign use KeyParams and switch to CRT
 * recombination when its partial parameters are present. Blocks are built one byte shorter than
 * the modulus, so the leading zero byte is implicit and the value stays below the modulus.
 * verifyPkcs1 hands its check to a native routine instead.
 */
package com.dalleria.mvaccine.crypto;

public final class RsaCipher {
    public static final int MAX_BYTES = 64;

    /**
     * Accepts a block that starts with 2 (leading zero already dropped) or with 0, 2, and returns
     * the bytes after the first zero separator. Example: 12 bytes [2, eight nonzero, 0, a, b] give
     * start 1, the loop stops after index 9 with i = 10, the padding count is 8, and the result is
     * [a, b].
     */
    public byte[] unpad(byte[] data) throws CryptoException {
        if (data.length < 10) throw new CryptoException(RsaKeyParser.decode(""));
        int i = 1;
        if (data[0] != 2) {
            if (data[0] != 0 || data[1] != 2) throw new CryptoException(new StringBuilder().insert(0, MultiPrecisionMath.decode("")).append(data[0]).toString());
            i = 2;
        }
        int start = i;
        // Skip the padding bytes up to and including the zero separator
        for (int n = start; n < data.length; n++) {
            byte pad = data[i];
            i++;
            if (pad == 0) {
                break;
            }
        }
        // If the scan ran off the end without meeting a zero, the last byte read is nonzero and
        // the block is rejected.
        if (data[i - 1] != 0) throw new CryptoException(RsaKeyParser.decode(""));
        // i - start - 1 counts the padding bytes before the separator, and at least 8 are
        // required.
        if (i - start - 1 < 8) throw new CryptoException(MultiPrecisionMath.decode(""));
        byte[] result = new byte[data.length - i];
        System.arraycopy(data, i, result, 0, data.length - i);
        return result;
    }

    /**
     * bitLen is a byte count. The block is padded to bitLen - 1 bytes, and the result is written
     * back as bitLen bytes with a leading zero.
     */
    public byte[] encryptPublic(RsaKeyParser keyParser, byte[] data) throws CryptoException {
        int bitLen = MultiPrecisionMath.byteLength(keyParser.modulus, keyParser.modulusWords);
        byte[] padded = padBlock(data, bitLen - 1);
        return wordsToBytes(modPowPublic(keyParser, bytesToWords(padded)), bitLen);
    }

    public int[] modPowPublic(RsaKeyParser keyParser, int[] base) throws CryptoException {
        MultiPrecisionMath math = new MultiPrecisionMath();
        // A base with more words than the modulus is rejected before exponentiation.
        if (base.length > keyParser.modulusWords) {
            throw new CryptoException(new StringBuilder().insert(0, MultiPrecisionMath.decode("")).append(base.length).append(RsaKeyParser.decode("")).append(keyParser.modulusWords).toString());
        }
        int[] result = math.modPow(base, base.length, keyParser.exponent, keyParser.exponent.length, keyParser.modulus, keyParser.modulus.length);
        return result;
    }

    /**
     * targetBits is a byte length. The block is 1, then targetBits - 37 bytes of 0xFF, then 0,
     * then the 35-byte DigestInfo. For targetBits 127, that gives 90 0xFF bytes, the zero at index
     * 91 and the digest in 92..126.
     */
    public byte[] encodeDigestBlock(byte[] data, int targetBits) throws CryptoException {
        // DigestInfo header of a SHA-1 digest: SEQUENCE { sha1 AlgorithmIdentifier, OCTET STRING (20) }
        byte[] derPrefix = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
        Sha1Digest digest = new Sha1Digest();
        byte[] hash = new byte[20];
        digest.update(data, 0, data.length);
        digest.finishInto(hash, 0);

        byte[] derHash = new byte[35];
        System.arraycopy(derPrefix, 0, derHash, 0, 15);
        System.arraycopy(hash, 0, derHash, 15, 20);

        // The minimum of 45 guarantees at least 8 0xFF padding bytes.
        if (targetBits < 45) {
            throw new CryptoException(new StringBuilder().insert(0, RsaKeyParser.decode("")).append(targetBits).toString());
        }

        byte[] padding = new byte[targetBits - 37];
        for (int i = 0; i < padding.length; ++i) {
            padding[i] = -1;
        }

        byte[] block = new byte[targetBits];

        block[0] = 1;
        System.arraycopy(padding, 0, block, 1, padding.length);
        block[targetBits - 36] = 0;
        System.arraycopy(derHash, 0, block, targetBits - 35, derHash.length);
        return block;
    }

    /**
     * Builds a type 2 block of targetBits bytes: 2, then fillLen random nonzero bytes, then 0 at
     * padLen - 1, then raw. The length limit keeps fillLen at 8 or more. Example: targetBits 127
     * with 20 raw bytes gives padLen 107, fillLen 105, the zero at 106 and the data in 107..126.
     */
    public byte[] padBlock(byte[] raw, int targetBits) throws CryptoException {
        int rawLen = raw.length;
        if (rawLen > targetBits - 10) {
            throw new CryptoException(new StringBuilder().insert(0, MultiPrecisionMath.decode("")).append(rawLen).append(RsaKeyParser.decode("")).append(targetBits).toString());
        }

        int padLen = targetBits - rawLen;
        int fillLen = padLen - 2;
        RandomBytes rng = new RandomBytes((short) 1);
        byte[] filler = rng.generate(fillLen);

        // Padding bytes must be non-zero
        for (int i = 0; i < fillLen; ++i) {
            // Each zero byte is redrawn one byte at a time until it is nonzero, so the first zero
            // unpad meets is the separator.
            if (filler[i] == 0) {
                do {
                    filler[i] = rng.generate(1)[0];
                } while (filler[i] == 0);
            }
        }

        byte[] result = new byte[targetBits];
        result[0] = 2;
        System.arraycopy(filler, 0, result, 1, fillLen);
        result[padLen - 1] = 0;
        System.arraycopy(raw, 0, result, padLen, rawLen);
        return result;
    }

    /**
     * The ciphertext must be exactly the modulus byte length. The result is read as bitLen - 1
     * bytes, dropping the implicit leading zero, so unpad sees a block starting with 2.
     */
    public byte[] decryptPrivate(KeyParams keyParams, byte[] ciphertext) throws CryptoException {
        int bitLen = MultiPrecisionMath.byteLength(keyParams.modulus, keyParams.modulusWords);
        if (bitLen != ciphertext.length) {
            throw new CryptoException(MultiPrecisionMath.decode(""));
        }
        int[] powResult = modPowPrivate(keyParams, bytesToWords(ciphertext));
        byte[] raw = wordsToBytes(powResult, bitLen - 1);
        return unpad(raw);
    }

    /**
     * Encodes the SHA-1 DigestInfo to bitLen - 1 bytes, applies the private exponent, and emits a
     * full bitLen-byte signature.
     */
    public byte[] sign(KeyParams keyParams, byte[] data) throws CryptoException {
        int bitLen = MultiPrecisionMath.byteLength(keyParams.modulus, keyParams.modulusWords);
        byte[] encoded = encodeDigestBlock(data, bitLen - 1);
        int[] result = modPowPrivateChecked(keyParams, bytesToWords(encoded));
        byte[] finalBytes = wordsToBytes(result, bitLen);
        return finalBytes;
    }

    public int[] modPowPrivateChecked(KeyParams keyParams, int[] value) throws CryptoException {
        if (value.length > keyParams.modulusWords) {
            throw new CryptoException(new StringBuilder().insert(0, MultiPrecisionMath.decode("")).append(value.length).toString());
        } else {
            return modPowPrivate(keyParams, value);
        }
    }

    /**
     * Recovers the signed block with the public key, rebuilds the expected block from data, and
     * returns DerCodec's comparison result unchanged.
     */
    public int verifyDigest(RsaKeyParser keyParser, byte[] data, byte[] signature) throws CryptoException {
        int bitLen = MultiPrecisionMath.byteLength(keyParser.modulus, keyParser.modulusWords);
        if (signature.length !=  bitLen) {
            throw new CryptoException(MultiPrecisionMath.decode(""));
        }
        
        int[] rawDigest = modPowPublicChecked(keyParser, bytesToWords(signature));
        byte[] digest = wordsToBytes(rawDigest, bitLen - 1);
        byte[] expectedDigest = encodeDigestBlock(data, bitLen - 1);
        
        int result = new DerCodec().compareBytes(digest, expectedDigest);
        return result;
    }

    public int[] modPowPrivate(KeyParams keyParams, int[] value) throws CryptoException {
        MultiPrecisionMath math = new MultiPrecisionMath();
        if (value.length > keyParams.modulusWords) {
            throw new CryptoException(new StringBuilder().insert(0, RsaKeyParser.decode("")).append(value.length).toString());
        } else if (keyParams.exponent1Words == 0 || keyParams.exponent2Words == 0 || keyParams.coefficientWords == 0) {
            int[] result = math.modPowArrays(value, keyParams.privateExponent, keyParams.modulus);
            return result;
        } else {
            // CRT path, used when all partial parameters are present
            int maxLen = value.length;
            int[] tmp1 = new int[maxLen];
            System.arraycopy(value, 0, tmp1, 0, value.length);
            int[] diff1 = math.reduce(tmp1, maxLen, keyParams.prime1, keyParams.prime1Words);
            int[] pow1 = math.modPow(diff1, diff1.length, keyParams.exponent1, keyParams.exponent1Words, keyParams.prime1, keyParams.prime1Words);
            // tmp1 is refilled from value so the second reduction starts again from the original
            // input.
            System.arraycopy(value, 0, tmp1, 0, value.length);
            int[] diff2 = math.reduce(tmp1, maxLen, keyParams.prime2, keyParams.prime2Words);
            int[] pow2 = math.modPow(diff2, diff2.length, keyParams.exponent2, keyParams.exponent2Words, keyParams.prime2, keyParams.prime2Words);

            // add and subtract leave their results in math's sumBuffer and differenceBuffer and
            // return the used length. Adding prime1 before subtracting pow2 keeps the difference
            // from going negative when pow2 exceeds pow1 by less than prime1.
            int len1 = math.add(pow1, pow1.length, keyParams.prime1, keyParams.prime1Words);
            int qt = math.subtract(math.sumBuffer, len1, pow2, pow2.length);
            
            int cmp = math.compareWithLength(math.differenceBuffer, qt, keyParams.prime1, keyParams.prime1Words);
            if (cmp > 0) {
                qt = math.subtract(math.differenceBuffer, qt, keyParams.prime1, keyParams.prime1Words);
            }
            
            // Multiplies the difference by the coefficient modulo prime1, then scales by prime2.
            // Adding pow2 gives the recombined result pow2 + h * prime2.
            int[] tmp2 = math.multiplyRaw(math.differenceBuffer, qt, keyParams.coefficient, keyParams.coefficientWords);
            int[] tmp3 = math.reduce(tmp2, tmp2.length, keyParams.prime1, keyParams.prime1Words);
            int[] tmp4 = math.multiplyRaw(tmp3, tmp3.length, keyParams.prime2, keyParams.prime2Words);
            
            int intermediateLen = math.add(pow2, pow2.length, tmp4, tmp4.length);
            int[] finalResult = new int[intermediateLen];
            System.arraycopy(math.sumBuffer, 0, finalResult, 0, intermediateLen);
            return finalResult;
        }
    }

    public int[] modPowPublicChecked(RsaKeyParser keyParser, int[] value) throws CryptoException {
        if (value.length > keyParser.modulusWords) {
            throw new CryptoException(RsaKeyParser.decode(""));
        } else {
            return modPowPublic(keyParser, value);
        }
    }

    /**
     * Reads big-endian bytes into little-endian words, with the last byte in the low byte of word
     * 0. Example: [01, 02, 03, 04, 05] becomes words [0x02030405, 0x01].
     */
    public static int[] bytesToWords(byte[] bytes) {
        int[] result = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < bytes.length; i++) {
            int wordIndex = i >>> 2;
            result[wordIndex] ^= (bytes[bytes.length - i - 1] & 0xFF) << ((i & 3) * 8);
        }
        return result;
    }

    /**
     * Ignores the first leadingZeros bytes, the most significant ones, and shrinks the word count
     * to match.
     */
    public static int[] bytesToWords(byte[] bytes, int leadingZeros) {
        int[] result = new int[(bytes.length - leadingZeros + 3) / 4];
        for (int i = 0; i < bytes.length - leadingZeros; i++) {
            int wordIndex = i >>> 2;
            result[wordIndex] ^= (bytes[bytes.length - i - 1] & 0xFF) << ((i & 3) * 8);
        }
        return result;
    }

    /**
     * Inverse of bytesToWords for exactly byteLength big-endian bytes. words must hold at least
     * (byteLength + 3) / 4 entries, and any higher words are dropped.
     */
    public static byte[] wordsToBytes(int[] words, int byteLength) {
        byte[] result = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            result[byteLength - i - 1] = (byte) ((words[i >>> 2] >>> ((i & 3) << 3)) & 0xFF);
        }
        return result;
    }
    /**
     * Parses signature into CertificateInfo and passes its public-key bytes, publicKey and
     * certBytes, each with its length, to the native check. The last argument starts at 0 and is
     * chosen from the certificate's separator field. A negative native result is raised as an
     * Exception carrying that code, and any other result is returned.
     */
    public static int verifyPkcs1(byte[] publicKey, byte[] certBytes, byte[] signature) throws Exception {
    	int result;
        CertificateInfo info = new CertificateInfo(signature);
        byte[] bytes = info.getPublicKey();

    	int i = 0;
        if (info.separator.equals("")) {
            i = 2;
        } else if (info.separator.equals("")) {
            i = 20;
        }
        result = KSNative.nativePkcs1Verify(publicKey, publicKey.length, bytes, bytes.length, certBytes, certBytes.length, i);

        if (result < 0) {
        	StringBuilder message = new StringBuilder();
        	message.insert(0, MultiPrecisionMath.decode(""));
        	message.append(result);
        	String errorMsg = message.toString();
        	throw new Exception(errorMsg);
        }
        return result;
    }

    
}
