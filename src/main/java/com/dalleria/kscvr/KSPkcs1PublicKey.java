/*
 * Holds an RSA public key parsed from a DER SEQUENCE of two INTEGERs, n then e, as little-endian
 * int words. getParam strips leading zero bytes, converts the value with KSPkcs1.OS2IP, and
 * reports size and consumed length through mTmpSize and mTmpPos.
 */
package com.dalleria.kscvr;

public class KSPkcs1PublicKey
{
    public static final int RSA_INT_SIZE = 64;
    public int[] n;
    public int nWordSize;
    public int[] e;
    private int mTmpPos;
    private int mTmpSize;

    public KSPkcs1PublicKey()
    {
        this.n = new int[65];
        this.e = new int[33];
    }

    public KSPkcs1PublicKey(byte[] certificate) throws KSException { getKeyFromDer(certificate); }

    public void getKeyFromDer(byte[] certificate)
        throws KSException
    {
        KSDerType inData;
        int offset;
        if (certificate == null) {
          throw new KSException("Input is null"); }

        inData = KSDer.dSEQUENCE(certificate, 0);
        offset = inData.ret;
        if (inData.len + offset != certificate.length) {
          throw new KSException("Invalid input length");
        }
        // No version field is skipped here, unlike the private key.
        this.n = getParam(certificate, offset);
        this.nWordSize = this.mTmpSize;
        offset += this.mTmpPos;
        // No word count is kept for e; KSPkcs1.RSAEP uses e.length, which OS2IP sizes to the value
        // with its leading zeros stripped.
        this.e = getParam(certificate, offset);
    }

    public int[] getParam(byte[] buffer, int offset)
        throws KSException
    {
        KSDerType inData = KSDer.dINTEGER(buffer, offset);
        int nextPos = inData.ret + offset;

        // skip leading zero bytes of the integer value
        int headPos = 0;
        while (inData.dest[headPos]==0) {
          headPos++;
        }
        this.mTmpSize = ((inData.len - headPos + 3) / 4);
        if (this.mTmpSize > RSA_INT_SIZE) {
          throw new KSException("RSA key too large : " + this.mTmpSize);
        }
        this.mTmpPos = (nextPos - offset);

    return KSPkcs1.OS2IP(inData.dest, headPos);
    }
}
