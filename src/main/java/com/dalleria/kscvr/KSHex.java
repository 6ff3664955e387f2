package com.dalleria.kscvr;

/**
 * This class provides a hex encoder and a hex decoder.
 */
public class KSHex
{
    /**
     * Encode a byte array to a hex string.
     * 
     * @param data A binary byte array to be encoded.
     * @param uppercase If <code>uppercase</code> is not 0, return uppercase hex string.
     * @param block If <code>block</code> is 1, each encoded byte is separated with a space.
     * @return The encoded hex string.
     */
    public static String encode(byte[] data, int uppercase, int block) {
        int i;
        int len = data.length;
        // One chunk per 16 bytes plus one more; when the length is a multiple of 16 that last
        // chunk is empty, and empty input gives "". For 20 bytes, chunks cover bytes 0-15 and
        // 16-19.
        int maxi = len / 16;
        StringBuffer sb = new StringBuffer(256);
        StringBuffer tmpSB;
        char ch1, ch2;
        
        for(i = 0; i <= maxi; i++) {
            tmpSB = new StringBuffer(83);
            int endi = i * 16 + Math.min(16, len - i * 16);
            int j;
            for(j = i * 16; j < endi; j++) {
                // The mask is needed because a byte is sign-extended before the shift: 0xA5 is
                // -91, and -91 >> 4 is -6, which masks to 10.
                ch1 = KSUtil.forDigit((data[j] >> 4) & 0x0F, 16);
                ch2 = KSUtil.forDigit(data[j] & 0x0F, 16);
                // Any nonzero value selects uppercase, but only exactly 1 for block adds spaces.
                if(uppercase == 0) {
                    tmpSB.append(Character.toLowerCase(ch1));
                    tmpSB.append(Character.toLowerCase(ch2));
                }
                else {
                    tmpSB.append(Character.toUpperCase(ch1));
                    tmpSB.append(Character.toUpperCase(ch2));
                }
                
                if(block == 1) {
                    // no separator after the very last byte
                    if(j != len - 1)tmpSB.append(" ");
                }
            }
            sb.append(tmpSB.toString());
        }
        return(sb.toString());
    }
    
    /**
     * Encode a byte array to an uppercase hex string.
     * 
     * @param data A binary byte array to be encoded.
     * @return The encoded hex string.
     */
    public static String encodeUpper(byte[] data) {
        return encode(data, 1, 0);
    }
    
    /**
     * Encode a byte array to a lowercase hex string.
     * 
     * @param data A binary byte array to be encoded.
     * @return The encoded hex string.
     */
    public static String encodeLower(byte[] data) {
        return encode(data, 0, 0);
    }
    
    /**
     * Encode a byte array to an uppercase hex string with a space between bytes.
     * 
     * @param data A binary byte array to be encoded.
     * @return The encoded hex string.
     */
    public static String encodeUpperSpace(byte[] data) {
        return encode(data, 1, 1);
    }
    
    /**
     * Encode a byte array to a lowercase hex string with a space between bytes.
     * 
     * @param data A binary byte array to be encoded.
     * @return The encoded hex string.
     */
    public static String encodeLowerSpace(byte[] data) {
        return encode(data, 0, 1);
    }
    
    /**
     * Decode a hex data to a byte array.
     * 
     * @param data A hex data to be decoded.
     * @return If the length is odd, return null. Otherwise, return the decoded byte array.
     */
    public static byte[] decode(byte[] data) {
        int i, len = data.length;
        byte[] decoded = null;
        int tmp1, tmp2;
        
        // Odd input returns null rather than throwing.
        if(len % 2 == 1) return null;
        decoded = new byte[len / 2];
        
        for(i = 0; i < len; i += 2) {
            tmp1 = data[i];
            // 87 is 'a' - 10, 55 is 'A' - 10 and 48 is '0', so "3f" gives 3 and 15, which is 0x3F.
            // The 'a' test comes first because lowercase letters are also >= 'A'.
            tmp1 = (tmp1 >= 'a') ? (tmp1 - 87) : ((tmp1 >= 'A') ? (tmp1 - 55) : (tmp1 - 48));
            tmp1 <<= 4;
            tmp2 = data[i + 1];
            tmp2 = (tmp2 >= 'a') ? (tmp2 - 87) : ((tmp2 >= 'A') ? (tmp2 - 55) : (tmp2 - 48));
            tmp1 = tmp1 + tmp2;
            decoded[i / 2] = (byte)tmp1;
        }
        
        return decoded;
    }
    
    /**
     * Decode a hex string to a byte array.
     * 
     * @param data A hex string to be decoded.
     * @return If the length is odd, return null. Otherwise, return the decoded byte array.
     */
    public static byte[] decode(String data) {
        return decode(data.getBytes());
    }
}
