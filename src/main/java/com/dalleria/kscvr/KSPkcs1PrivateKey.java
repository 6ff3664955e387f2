/*
 * Holds an RSA private key as little-endian int word arrays with a word count for each component.
 * getKeyFromDer parses a DER SEQUENCE of INTEGERs in the order version, n, e, d, p, q, dP, dQ,
 * qInv. Each getParam call reports its word count and consumed byte length through mTmpSize and
 * mTmpPos, which the caller must read before the next call. A default-constructed key has all word
 * sizes at 0, so KSPkcs1.RSADP takes its non-CRT path.
 */
package com.dalleria.kscvr;

public class KSPkcs1PrivateKey
{
    public static final int RSA_INT_SIZE = 64;
    public int[] n;
    public int nWordSize;
    public int[] e;
    public int eWordSize;
    public int[] d;
    public int dWordSize;
    public int[] p;
    public int pWordSize;
    public int[] q;
    public int qWordSize;
    public int[] dP;
    public int dPWordSize;
    public int[] dQ;
    public int dQWordSize;
    public int[] qInv;
    public int qInvWordSize;
    /**
     * Scratch results of the last getParam call: bytes consumed and word count.
     */
    private int mTmpPos;
    private int mTmpSize;

    public KSPkcs1PrivateKey()
    {
        this.n = new int[65];
        this.e = new int[33];
        this.d = new int[65];
        this.p = new int[33];
        this.q = new int[33];
        this.dP = new int[33];
        this.dQ = new int[33];
        this.qInv = new int[33];
    }

    public KSPkcs1PrivateKey(byte[] certificate)
        throws KSException
    {
        getKeyFromDer(certificate);
    }

    public void getKeyFromDer(byte[] certificate)
        throws KSException
    {
        KSDerType inData;
        int offset;

        if (certificate == null) {
          throw new KSException("Input is null"); }

        inData = KSDer.dSEQUENCE(certificate, 0);
        offset = inData.ret;

        // The outer SEQUENCE must span the whole input, so trailing bytes are rejected.
        if (inData.len + offset != certificate.length) {
          throw new KSException("Invalid input length");
        }
        // skip the version INTEGER
        offset += KSDer.dINTEGER(certificate, offset).ret;
        this.n = getParam(certificate, offset);
        this.nWordSize = this.mTmpSize;
        offset += this.mTmpPos;
        this.e = getParam(certificate, offset);
        this.eWordSize = this.mTmpSize;
        offset += this.mTmpPos;
        this.d = getParam(certificate, offset);
        this.dWordSize = this.mTmpSize;
        offset += this.mTmpPos;
        this.p = getParam(certificate, offset);
        this.pWordSize = this.mTmpSize;
        offset += this.mTmpPos;
        this.q = getParam(certificate, offset);
        this.qWordSize = this.mTmpSize;
        offset += this.mTmpPos;
        this.dP = getParam(certificate, offset);
        this.dPWordSize = this.mTmpSize;

        offset += this.mTmpPos;
        this.dQ = getParam(certificate, offset);
        this.dQWordSize = this.mTmpSize;

        offset += this.mTmpPos;
        this.qInv = getParam(certificate, offset);
        this.qInvWordSize = this.mTmpSize;
    }

    public int[] getParam(byte[] inBuffer, int offset)
        throws KSException
    {
        KSDerType inData = KSDer.dINTEGER(inBuffer, offset);
        int nextPos = inData.ret + offset;

        // skip leading zero bytes of the integer value
        int headPos = 0;
        while (inData.dest[headPos]==0) {
          headPos++;
        }
        // For a 2048-bit modulus encoded as 257 bytes with a leading zero, headPos is 1 and the
        // size is 64 words, which is allowed; 65 words throws.
        this.mTmpSize = ((inData.len - headPos + 3) / 4);
        if (this.mTmpSize > RSA_INT_SIZE) {
          throw new KSException("RSA key too large : " + this.mTmpSize);
        }
        // Bytes consumed from offset, including the INTEGER's tag and length, used to advance to
        // the next component.
        this.mTmpPos = (nextPos - offset);

    return KSPkcs1.OS2IP(inData.dest, headPos);
    }
}
