package com.dalleria.mvaccine.crypto;

public class SealedEnvelope {
	public byte[] plainText;
	public long elapsedMillis = 0; // 밀리세컨드 단위의 시간
	public DerCodec tlvCodec = new DerCodec();
	private byte[] sessionKey = null;
	private byte[] sessionIv = null;
	private static KeyParams cipherKey;
	int markerEnabled = 1;
	SignedBlob signedBlob;

	public byte[] wrapEnvelope(byte[] indata, byte[] infoStr, byte[] plainKey) throws CryptoException {
	    byte[] headerVersion = buildVersionHeader();
	    byte[] headerTypeId  = buildStaticHeader();
	    byte[] tlvKeyInfo    = buildDataContent(indata);

	    byte[] ctxTagInfo = null;
	    int ctxTagOct = 0;
	    if (markerEnabled != 0) {
	        ctxTagInfo = tlvCodec.encodeDerivedTag(infoStr, (byte) 0);
	        ctxTagOct = ctxTagInfo.length;
	    }

	    byte[] tlvBody = buildContent(indata, infoStr, plainKey);

	    int total = headerVersion.length + headerTypeId.length + tlvKeyInfo.length + ctxTagOct + tlvBody.length;
	    byte[] msg = new byte[total];

	    int pos = 0;
	    System.arraycopy(headerVersion, 0, msg, pos, headerVersion.length); pos += headerVersion.length;
	    System.arraycopy(headerTypeId,  0, msg, pos, headerTypeId.length);  pos += headerTypeId.length;
	    System.arraycopy(tlvKeyInfo,    0, msg, pos, tlvKeyInfo.length);    pos += tlvKeyInfo.length;
	    if (ctxTagOct != 0) { System.arraycopy(ctxTagInfo, 0, msg, pos, ctxTagOct); pos += ctxTagOct; }
	    System.arraycopy(tlvBody, 0, msg, pos, tlvBody.length);

	    byte[] outData = tlvCodec.encodeSequence(msg);
	    return outData;
	}

	public byte[] tagHeader(int tagNo) {
	    byte[] header = {2, 1, (byte) tagNo};
	    return header;
	}

    public byte[] buildContent(byte[] indata, byte[] info, byte[] plainKey) throws CryptoException {
        byte[] body = buildEnvelopeBody(indata, info, plainKey);

        byte[] encoded = tlvCodec.encodeSet(body);
        return encoded;
    }

    public int skipField(byte[] data, int pos) throws CryptoException {
	    ParsedField t = tlvCodec.readSequence(data, pos);
        int total = t.headerLength + pos + t.valueLength;
        return total - pos;
	}

    public byte[] buildPrefixedEnvelope(byte[] indata, byte[] info, byte[] plainKey)
            throws CryptoException {
        byte[] header = AsnIds.SIGNED_DATA_TYPE;
        byte[] envelope   = wrapEnvelope(indata, info, plainKey);
        byte[] wrappedEnv = tlvCodec.encodeDerivedTag(envelope, (byte) 0);

        byte[] body = new byte[header.length + wrappedEnv.length];
        System.arraycopy(header, 0, body, 0, header.length);
        System.arraycopy(wrappedEnv, 0, body, header.length, wrappedEnv.length);

        return tlvCodec.encodeSequence(body);
    }

    public byte[] buildEnvelopedData(byte[] indata, byte[] plainKey) throws CryptoException {
        byte[] hdr = tagHeader(0);
        byte[] enc = encryptEnvelope(plainKey);
        byte[] eod = buildEncryptedPayload(indata);

        // SET { hdr, encrypted, eod }
        int total = hdr.length + enc.length + eod.length;
        byte[] body = new byte[total];
        int pos = 0;
        System.arraycopy(hdr, 0, body, pos, hdr.length); pos += hdr.length;
        System.arraycopy(enc, 0, body, pos, enc.length); pos += enc.length;
        System.arraycopy(eod, 0, body, pos, eod.length); pos += eod.length;

        byte[] blockSet = tlvCodec.encodeSequence(body);
        return blockSet;
    }

    public byte[] buildStaticHeader() {
        byte[] src = AsnIds.DIGEST_ALGORITHM_ID;
        int total = 2 + src.length;
        byte[] out = new byte[total];
        out[0] = 49; // 0x31 : SET
        out[1] = 11;
        System.arraycopy(src, 0, out, 2, src.length);
        return out;
    }

    public byte[] buildRecipientInfo(byte[] plainKey) throws CryptoException {
        byte[] hdr = tagHeader(0);
        byte[] keyBlock = buildIssuerAndSerial(plainKey);
        byte[] idBlk = AsnIds.KEY_ALGORITHM_ID;
        byte[] dataBlock = buildEncryptedKey(plainKey);

        // SET { hdr, keyBlock, idBlk, dataBlock }
        int total = hdr.length + keyBlock.length + idBlk.length + dataBlock.length;
        byte[] body = new byte[total];
        int pos = 0;
        System.arraycopy(hdr, 0, body, pos, hdr.length); pos += hdr.length;
        System.arraycopy(keyBlock, 0, body, pos, keyBlock.length); pos += keyBlock.length;
        System.arraycopy(idBlk, 0, body, pos, idBlk.length); pos += idBlk.length;
        System.arraycopy(dataBlock, 0, body, pos, dataBlock.length); pos += dataBlock.length;

        byte[] blockSet = tlvCodec.encodeSequence(body);
        return blockSet;
    }

    public byte[] buildEnvelopeBody(byte[] indata, byte[] info, byte[] plainKey)
            throws CryptoException {
        byte[] headerVer = buildVersionHeader();
        byte[] certBlk = buildIssuerAndSerial(info);
        byte[] OidBlk = AsnIds.DIGEST_ALGORITHM_ID;
        byte[] idBlk = AsnIds.KEY_ALGORITHM_ID;
        byte[] payload = buildSignature(indata, plainKey);

        byte[] body = concat(headerVer, concat(certBlk, concat(OidBlk, concat(idBlk, payload))));

        byte[] wrapped = tlvCodec.encodeSequence(body);
        return wrapped;
    }

    public byte[] sealEnvelope(byte[] indata, byte[] plainKey) throws CryptoException {
        if (indata == null) throw new CryptoException(CipherString.unscramble(""));
        if (plainKey == null) throw new CryptoException(DerCodec.unscramble(""));

        byte[] headerData = AsnIds.ENVELOPED_DATA_TYPE;
        byte[] signedBlock = buildEnvelopedData(indata, plainKey);
        byte[] wrappedSig = tlvCodec.encodeDerivedTag(signedBlock, (byte) 0);

        byte[] body = concat(headerData, wrappedSig);

        return tlvCodec.encodeSequence(body);
    }

    public int skipPrefix(byte[] data, int pos) throws CryptoException {
        byte[] expected = AsnIds.ENVELOPED_DATA_TYPE;
        if (tlvCodec.compareRange(data, pos, expected, 0, expected.length) != 0) throw new CryptoException(CipherString.unscramble(""));
        return pos + expected.length - pos;
    }

    public byte[] buildIssuerAndSerial(byte[] combined) throws CryptoException {
        CertificateInfo ci = new CertificateInfo(combined);
        byte[] envelopeData = ci.issuerBytes;
        byte[] key = ci.getEncodedSerialNumber();

        byte[] body = concat(envelopeData, key);

        return tlvCodec.encodeSequence(body);
    }

    public byte[] buildSignature(byte[] indata, byte[] plainKey) throws CryptoException {
        KeyParams keyParams = new KeyParams(plainKey);
        byte[] encrypted = new RsaCipher().sign(keyParams, indata);

        byte[] oxs = tlvCodec.encodeOctetString(encrypted);
        return oxs;
    }

    public byte[] buildEnvelope(byte[] indata, byte[] plainKey, byte[] infoStr, String opt)
            throws CryptoException {
        byte[] flag = opt.getBytes();

        if (indata == null) throw new CryptoException(DerCodec.unscramble(""));
        if (plainKey == null) throw new CryptoException(CipherString.unscramble(""));
        if (infoStr == null) throw new CryptoException(DerCodec.unscramble(""));

        Validator validator = new Validator();
        long t0 = System.currentTimeMillis();
        byte[] outData = validator.unwrapAndCache(infoStr, flag);
        long t1 = System.currentTimeMillis();
        elapsedMillis = t1 - t0;

        signedBlob = validator.requireResult();

        return buildPrefixedEnvelope(indata, plainKey, outData);
    }

    public int skipSecureBlock(byte[] data, int pos) throws CryptoException {
        ParsedField t = tlvCodec.readSequence(data, pos);
        int p = pos + t.headerLength;

        p += checkTag(data, p, 0);
        p += skipField(data, p);

        byte[] expected = AsnIds.KEY_ALGORITHM_ID;
        if (tlvCodec.compareRange(data, p, expected, 0, expected.length) != 0) {
            throw new CryptoException(DerCodec.unscramble(""));
        }
        p += expected.length;

        p += decryptSessionKey(data, p);

        return p - pos;
    }

    public int skipCertBlock(byte[] data, int pos) throws CryptoException {
        ParsedField t = tlvCodec.readSequence(data, pos);
        int p = pos + t.headerLength;

        p += checkTag(data, p, 0);
        p += skipTagged(data, p);
        p += skipSessionBlock(data, p);

        return p - pos;
    }

	public byte[] buildDataContent(byte[] infoStr) {
	    byte[] envelopeData = AsnIds.DATA_TYPE;

	    byte[] oxs = tlvCodec.encodeOctetString(infoStr);

	    byte[] wrappedInfo = tlvCodec.encodeDerivedTag(oxs, (byte) 0);

	    byte[] body = concat(envelopeData, wrappedInfo);

	    return tlvCodec.encodeSequence(body);
	}

	public int skipSequence(byte[] data, int pos) throws CryptoException {
	    ParsedField t = tlvCodec.readInteger(data, pos);
	    int bodyEnd = pos + t.headerLength;
	    return bodyEnd - pos;
	}

	public byte[] parseEnvelope(byte[] indata) throws CryptoException {
	    int pos = 0;
	    ParsedField set = tlvCodec.readSequence(indata, pos);
	    pos += set.headerLength;

	    int skipPrefixLen = skipPrefix(indata, pos);
	    pos += skipPrefixLen;

	    ParsedField t2 = tlvCodec.readContextTag(indata, pos);
        if (t2.status != 0) throw new CryptoException(CipherString.unscramble(""));
        pos += t2.headerLength;

	    int skipCertBlockLen = skipCertBlock(indata, pos);
	    pos += skipCertBlockLen;

	    return plainText;
	}

	public byte[] encryptEnvelope(byte[] plainKey) throws CryptoException {
	    byte[] buf = buildRecipientInfo(plainKey);
        return tlvCodec.encodeSet(buf);
	}

    public SignedBlob getCertificate() throws CryptoException {
        SignedBlob result = signedBlob;
        if (result == null) throw new CryptoException(CipherString.unscramble(""));
        return result;
	}

	public byte[] buildVersionHeader() {
	    byte[] result = tagHeader(1);
	    return result;
	}

	public int skipTagged(byte[] data, int pos) throws CryptoException {
	    int p = pos;
	    ParsedField hdr = tlvCodec.readSet(data, p);
	    p += hdr.headerLength;
	    int bodyLen = skipSecureBlock(data, p);
	    p += bodyLen;

	    return p - pos;
	}

	public int checkTag(byte[] data, int pos, int expectedTag) throws CryptoException {
        ParsedField tlv = tlvCodec.readInteger(data, pos);
        if (tlv.tag != expectedTag) throw new CryptoException(DerCodec.unscramble(""));
        return pos + tlv.headerLength - pos;
	}

	public byte[] buildEncryptedKey(byte[] plainKey) throws CryptoException {
	    int sessionKeyLen = 16;
        RandomBytes sessionKeyGen = new RandomBytes();
	    sessionKey = sessionKeyGen.generate(sessionKeyLen);

	    CertificateInfo certInfo = new CertificateInfo(plainKey);
	    RsaKeyParser kp = certInfo.createKey();

	    byte[] data = new RsaCipher().encryptPublic(kp, sessionKey);
	    return tlvCodec.encodeOctetString(data);
	}

	public int readTag(byte[] data, int pos) throws CryptoException {
        ParsedField tlv = tlvCodec.readInteger(data, pos);
		return tlv.tag;
	}

	public void setCipherKey(byte[] pk) throws CryptoException {
	    cipherKey = new KeyParams(pk);
	}

	public int decryptSessionKey(byte[] data, int pos) throws CryptoException {
	    ParsedField tlv = tlvCodec.readOctetString(data, pos);
	    int p = pos + tlv.headerLength;

	    if (cipherKey == null) {
	    	throw new CryptoException(DerCodec.unscramble(""));
	    }

        byte[] decrypted = new RsaCipher().decryptPrivate(cipherKey, tlv.value);
	    sessionKey = decrypted;

	    return p - pos;
	}

	public byte[] buildIvBlock() {
	    byte[] ivBlock = AsnIds.IV_ALGORITHM_ID;

		byte[] randomIv = new RandomBytes().generate(16);
	    sessionIv = randomIv;

	    byte[] ivOctet = tlvCodec.encodeOctetString(randomIv);

        byte[] body = concat(ivBlock, ivOctet);

        return tlvCodec.encodeSequence(body);
	}

	public int decryptPayload(byte[] data, int pos) throws CryptoException {
	    ParsedField tlv = tlvCodec.readContextTag(data, pos);
	    int p = pos + tlv.headerLength;

	    if (tlv.valueLength < 0 || p < 0 || p > data.length || tlv.valueLength > data.length - p) {
	    	throw new CryptoException(CipherString.unscramble(""));
	    }

	    byte[] cipherText = new byte[tlv.valueLength];
	    System.arraycopy(data, p, cipherText, 0, tlv.valueLength);

	    AesCbc aes = new AesCbc();
	    byte[] decrypted = aes.decrypt(cipherText, sessionIv, sessionKey);

	    if (decrypted == null || decrypted.length == 0) {
	    	throw new CryptoException(CipherString.unscramble(""));
	    }

        int padLen = decrypted[decrypted.length - 1] & 0xFF;
	    int padMismatch = 0;
	    if (padLen < 1 || padLen > 16 || padLen > decrypted.length) {
	    	padMismatch = 1;
	    } else {
	    	for (int i = decrypted.length - padLen; i < decrypted.length; i++) {
	    		padMismatch |= (decrypted[i] & 0xFF) ^ padLen;
	    	}
	    }
	    if (padMismatch != 0) {
	    	throw new CryptoException(CipherString.unscramble(""));
	    }

	    int realLen = decrypted.length - padLen;
	    byte[] payload = new byte[realLen];
	    System.arraycopy(decrypted, 0, payload, 0, realLen);
	    plainText = payload;

	    return p - pos;
	}

	public void enableMarker()  { markerEnabled = 1; }
	public void disableMarker() { markerEnabled = 0; }

    public byte[] buildEncryptedPayload(byte[] indata) throws CryptoException {
        byte[] version = AsnIds.DATA_TYPE;
        byte[] ivBlk = buildIvBlock();

        byte[] encryptedData = padAndEncrypt(indata);

        int total = version.length + ivBlk.length + encryptedData.length;

        int p = 0;
        byte[] buf = new byte[total];
        System.arraycopy(version, 0, buf, p, version.length); p += version.length;
        System.arraycopy(ivBlk, 0, buf, p, ivBlk.length);     p += ivBlk.length;
        System.arraycopy(encryptedData, 0, buf, p, encryptedData.length); //최종 인코딩된 데이터
        p += encryptedData.length;

        return tlvCodec.encodeSequence(buf);
    }

    public byte[] padAndEncrypt(byte[] indata) throws CryptoException {
        int blockSize = 16;
        int rem = indata.length % blockSize;
        int padLen = blockSize - rem;
        int paddedLen = indata.length + padLen;
        byte[] plainBuf = new byte[paddedLen];
        int i = 0;

        System.arraycopy(indata, 0, plainBuf, 0, indata.length); //origin데이터 넣음
        i = indata.length;

        while (i < paddedLen) {
            plainBuf[i] = (byte) padLen;
            i++;
        }

        AesCbc aes = new AesCbc();
        byte[] encValue = aes.encrypt(plainBuf, sessionIv, sessionKey);

        byte[] encData = tlvCodec.encodeContextTag(encValue, (byte) 0);

        return encData;
    }

	public int skipSessionBlock(byte[] data, int pos) throws CryptoException {
	    int p = pos;

	    ParsedField tlv = tlvCodec.readSequence(data, p);
	    p += tlv.headerLength;
	    byte[] expected = AsnIds.DATA_TYPE;
	    if (tlvCodec.compareRange(data, p, expected, 0, expected.length) != 0) {
	    	throw new CryptoException(DerCodec.unscramble(""));
	    }
	    p += expected.length;
	    p += readIvBlock(data, p);
	    p += decryptPayload(data, p);

	    return p - pos;
	}

	public int readIvBlock(byte[] data, int pos)  throws CryptoException  {
	    byte[] expected = AsnIds.IV_ALGORITHM_ID;
	    int p = pos;
	    ParsedField tlv = tlvCodec.readSequence(data, p);
	    p += tlv.headerLength;
	    if (tlvCodec.compareRange(data, p, expected, 0, expected.length) != 0) {
	    	throw new CryptoException(CipherString.unscramble(""));
	    }
	    p += expected.length;
	    tlv = tlvCodec.readOctetString(data, p);
	    p += tlv.headerLength;

	    sessionIv = new byte[tlv.valueLength];
	    System.arraycopy(tlv.value, 0, sessionIv, 0, tlv.valueLength);

	    return p - pos;
	}

	// joins two arrays into a new one
	private static byte[] concat(byte[] first, byte[] second) {
	    byte[] out = new byte[first.length + second.length];
	    System.arraycopy(first, 0, out, 0, first.length);
	    System.arraycopy(second, 0, out, first.length, second.length);
	    return out;
	}

}
