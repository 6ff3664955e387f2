/*
 * Converts between bytes and hex text. encode walks the input in 16-byte rows and writes two
 * digits per byte in the chosen case, with optional single spaces. Rows are joined with no
 * separator, so the output is one continuous string. The four wrapper methods fix casing and
 * spacing. decode turns ASCII hex characters back into bytes.
 */
package com.dalleria.mopt;

public class OTPHex {
    /**
     * casing 0 gives lowercase and any other value uppercase. Only space_option 1 adds spaces, one
     * after every byte except the last overall, so row boundaries leave no gap. {10, -1} with (1,
     * 1) gives "0A FF", and an empty array gives "".
     */
    public static String encode(byte[] byData, int casing, int space_option) {
        int dataLen = byData.length;
        int loopCnt = dataLen / 16;
        StringBuffer result = new StringBuffer(256);
        for (int i = 0; i <= loopCnt; i++) {
            StringBuffer stringText = new StringBuffer(83);
            int idx_start = i * 16;
            int idx_end = Math.min(16, dataLen - idx_start);
            for (int j = 0; j < idx_end; j++) {
                int idx = idx_start + j;
                // Shifting a negative byte right carries its sign bits, but masking with 15 keeps
                // only one nibble, so -1 gives digits f and f.
                char h = Character.forDigit((byData[idx] >> 4) & 15, 16);
                char l = Character.forDigit(byData[idx] & 15, 16);
                if (casing == 0) {
                    stringText.append(Character.toLowerCase(h));
                    stringText.append(Character.toLowerCase(l));
                } else {
                    stringText.append(Character.toUpperCase(h));
                    stringText.append(Character.toUpperCase(l));
                }
                if (space_option == 1) {
                    if (idx != dataLen - 1) {
                        stringText.append(" ");
                    }
                }
            }
            result.append(stringText.toString());
        }
        return result.toString();
    }

    public static String encodeUpper(byte[] byData) {
        return encode(byData, 1, 0);
    }

    public static String encodeLower(byte[] byData) {
        return encode(byData, 0, 0);
    }

    public static String encodeUpperSpace(byte[] byData) {
        return encode(byData, 1, 1);
    }

    public static String encodeLowerSpace(byte[] byData) {
        return encode(byData, 0, 1);
    }

    public static byte[] decode(byte[] strHex) {
        // Odd-length input returns null instead of throwing.
        if (strHex.length % 2 == 1) {
            return null;
        }
        byte[] result = new byte[(strHex.length / 2)];
        for (int i = 0; i < strHex.length; i += 2) {
            // Lowercase letters minus 87 and uppercase letters minus 55 both map 'a'/'A' to 10,
            // and digits minus 48 map to 0-9. "3f" gives (3 << 4) + 15 = 63.
            int tmp = (strHex[i] >= 97 ? strHex[i] - 87 : strHex[i] >= 65 ? strHex[i] - 55 : strHex[i] - 48) << 4;
            int tmp2 = strHex[i + 1] >= 97 ? strHex[i + 1] - 87 : strHex[i + 1] >= 65 ? strHex[i + 1] - 55 : strHex[i + 1] - 48;
            result[i / 2] = (byte) (tmp + tmp2);
        }
        return result;
    }

    public static byte[] decode(String strHex) {
        // getBytes uses the platform default charset. ASCII hex digits become one byte each.
        return decode(strHex.getBytes());
    }
}
