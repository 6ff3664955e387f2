/*
 * Formats byte arrays as hex-dump text, 16 bytes per row. Each row holds uppercase two-digit hex
 * values each followed by a colon, then padding in three-space units, then the same bytes as
 * characters with control characters shown as dots. The slice overload first copies length bytes
 * from start and formats that copy.
 */
package com.dalleria.mopt;

public class OTPDebug {
    public static void printHex(String str, byte[] byData) {
        printHex(byData);
    }

    public static void printHex(String str, byte[] byData, int start, int length) {
        byte[] buf = new byte[length];
        // A negative length fails on the array allocation. A start or length running past byData
        // makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(byData, start, buf, 0, length);
        printHex(buf);
    }

    public static void printHex(byte[] byData) {
        int i;
        int dataLen = byData.length;
        int loopCnt = dataLen / 16;
        // Runs dataLen/16 + 1 times, so a length that is a multiple of 16, 0 included, ends with a
        // row of no bytes: 32 bytes give rows of 16, 16 and 0.
        for (int j = 0; j <= loopCnt; j++) {
            StringBuffer stringText = new StringBuffer(83);
            int idx_start = j * 16;
            int idx_end = Math.min(16, dataLen - idx_start);
            for (i = 0; i < idx_end; i++) {
                int idx = idx_start + i;
                char h = Character.forDigit((byData[idx] >> 4) & 15, 16);
                char l = Character.forDigit(byData[idx] & 15, 16);
                stringText.append(Character.toUpperCase(h));
                stringText.append(Character.toUpperCase(l));
                stringText.append(':');
            }
            // Adds 17 - idx_end padding units: a 5-byte row gets 12 (k from 16 down to 5), a full
            // row gets 1.
            for (int k = 16; k >= idx_end; k--) {
                stringText.append("   ");
            }
            for (i = 0; i < idx_end; i++) {
                int idx2 = idx_start + i;
                if (Character.isISOControl((char) byData[idx2])) {
                    stringText.append('.');
                } else {
                    stringText.append((char) byData[idx2]);
                }
            }
        }
    }

    public static void printInt(String str, int[] iData) {
        printInt(str, iData, iData.length);
    }

    public static void printInt(String str, int[] iData, int direction) {
        printInt(iData, direction);
    }

    public static void printLong(String str, long lData) {
    }

    public static void printInt(int[] iData, int direction) {
    }

    public static void printInt(String str, int iData) {
    }

    public static String getHexFromInt(int iData) {
        return OTPHex.encodeUpper(new byte[0]);
    }

    public static String getHexFromLong(long lData) {
        return OTPHex.encodeUpper(new byte[0]);
    }
}
