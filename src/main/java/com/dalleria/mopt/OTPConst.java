/*
 * Collects the byte-level constants for exchanging command and response APDUs with a smart card.
 * They cover prebuilt command arrays, two-byte status words to compare responses against, header
 * offsets, CLA/INS pairs for card operations, three TYPE_ codes, and PIN and key limits. The array
 * constants are filled by the static builder methods below when the interface initializes. Classes
 * that implement the interface, such as OTPErrorMsg, use these names unqualified.
 */
package com.dalleria.mopt;

public interface OTPConst {
    /**
     * Each builder starts from Java's zero-filled array and sets only its non-zero bytes, so any
     * index not written stays 0.
     */
    public static final byte[] SELECT_APDU = buildSelectApdu();
    public static final byte[] SELECTICCID_APDU = buildSelectIccidApdu();
    public static final byte[] GETICCID_APDU = buildGetIccidApdu();
    public static final byte[] VERIFY_APDU = buildVerifyApdu();
    public static final byte[] GETRESPONSE_APDU = buildGetResponseApdu();
    public static final byte[] RESPONSE_SUCESS = buildResponseSucess();
    /**
     * Status words are written as signed bytes, so a value above 127 shows as negative: -124 is
     * 132 once 256 is added.
     */
    public static final byte[] RESPONSE_NOTSUPPORT_FORMAT = new byte[]{98, -124};
    public static final byte[] RESPONSE_NONEXISTENT_FILE = new byte[]{106, -126};
    public static final byte[] RESPONSE_INVALIDE_PARAM = new byte[]{106, -122};
    public static final byte[] RESPONSE_UNCONFORMABLE_LC = new byte[]{106, -121};
    public static final byte[] RESPONSE_NOTSUPPORT_CLA = buildResponseNotsupportCla();
    public static final byte[] RESPONSE_6F00 = buildResponse6F00();
    /**
     * Offsets into a command APDU, matching where the builders write: instruction at 1, parameters
     * at 2 and 3, data length at 4, data from 5.
     */
    public static final byte APDU_CLS = (byte) 0;
    public static final byte APDU_INS = (byte) 1;
    public static final byte APDU_P1 = (byte) 2;
    public static final byte APDU_P2 = (byte) 3;
    public static final byte APDU_Lc = (byte) 4;
    public static final byte APDU_DATA = (byte) 5;
    public static final byte GETDATA_CLS = (byte) 0;
    public static final byte GETDATA_INS = (byte) -54;
    public static final byte CHANGEPIN_CLS = (byte) -112;
    public static final byte CHANGEPIN_INS = (byte) 36;
    public static final byte UNBLOCKPIN_CLS = (byte) -112;
    public static final byte UNBLOCKPIN_INS = (byte) 20;
    public static final byte GENKEYPAIR_CLS = (byte) -112;
    public static final byte GENKEYPAIR_INS = (byte) 70;
    public static final byte PUTKEY_CLS = (byte) -92;
    public static final byte PUTKEY_INS = (byte) 36;
    public static final byte GETPUBKEY_CLS = (byte) -112;
    public static final byte GETPUBKEY_INS = (byte) -80;
    public static final byte GETOTPVAL_CLS = (byte) -112;
    public static final byte GETOTPVAL_INS = (byte) 42;
    public static final int TYPE_SKT = 1;
    public static final int TYPE_KT = 2;
    public static final int TYPE_LGU = 3;
    public static final int PIN_COUNT_MAX = 10;
    public static final int OTP_KEY_LENGTH = 10;

    static byte[] buildSelectApdu() {
        // 18 bytes: a 5-byte header plus 13 data bytes. Index 4 holds that 13, so the data fills
        // indices 5 through 17.
        byte[] apdu = new byte[18];
        apdu[1] = (byte) -92;
        apdu[2] = (byte) 4;
        apdu[4] = (byte) 13;
        apdu[5] = (byte) -96;
        apdu[8] = (byte) 3;
        apdu[9] = (byte) 33;
        apdu[10] = (byte) 46;
        apdu[11] = (byte) 78;
        apdu[12] = (byte) 65;
        apdu[13] = (byte) 46;
        apdu[16] = (byte) -95;
        return apdu;
    }

    static byte[] buildSelectIccidApdu() {
        // Sets P2 at index 3 and a length of 2 at index 4, which covers the two data bytes at
        // indices 5 and 6.
        byte[] apdu = new byte[7];
        apdu[1] = (byte) -92;
        apdu[3] = (byte) 12;
        apdu[4] = (byte) 2;
        apdu[5] = (byte) 47;
        apdu[6] = (byte) -30;
        return apdu;
    }

    static byte[] buildGetIccidApdu() {
        byte[] apdu = new byte[6];
        apdu[1] = (byte) -80;
        apdu[5] = (byte) 10;
        return apdu;
    }

    static byte[] buildVerifyApdu() {
        // Only the 5-byte header is built. Index 4 declares 8 data bytes that this array does not
        // contain.
        byte[] apdu = new byte[5];
        apdu[1] = (byte) 32;
        apdu[3] = (byte) 1;
        apdu[4] = (byte) 8;
        return apdu;
    }

    static byte[] buildGetResponseApdu() {
        byte[] apdu = new byte[5];
        apdu[1] = (byte) -64;
        // Byte.MIN_VALUE is -128, which is 128 when read as an unsigned byte.
        apdu[4] = Byte.MIN_VALUE;
        return apdu;
    }

    static byte[] buildResponseSucess() {
        // Only the first byte of each status word is set. The second stays 0.
        byte[] apdu = new byte[2];
        apdu[0] = (byte) -112;
        return apdu;
    }

    static byte[] buildResponseNotsupportCla() {
        byte[] apdu = new byte[2];
        apdu[0] = (byte) 110;
        return apdu;
    }

    static byte[] buildResponse6F00() {
        byte[] apdu = new byte[2];
        apdu[0] = (byte) 111;
        return apdu;
    }
}
