/*
 * Maps a String to another of the same length by XORing each character with one of two constants.
 */
package com.pelbelio;

public class StringXor {

    public static final int MODE_TWO = 2;
    public static final int MODE_ONE = 1;

    private static final int VALUE_ONE = 0x27;
    private static final int VALUE_TWO = 0x20;

    // 从末尾开始，成对地按不同的值异或还原字符
    public static String decodeText(Object obj){
        String srcStr = (String) obj;
        int length = srcStr.length();
        char[] chars = new char[length];
        // Parity decides the first character. With an odd length, index 0 is XORed with VALUE_TWO
        // and the loop breaks; with an even length it gets VALUE_ONE.
        for(int i=length - 1; i>=0; i -= 2){
            char cSrc = srcStr.charAt(i);
            int cValue = cSrc ^ VALUE_TWO;
            chars[i] = (char)cValue;
            if((i-1) >= 0){
                cSrc = srcStr.charAt(i-1);
                cValue = cSrc ^ VALUE_ONE;
                chars[i-1] = (char)cValue;
            }else{
                break;
            }
        }
        return new String(chars);
    }
}
