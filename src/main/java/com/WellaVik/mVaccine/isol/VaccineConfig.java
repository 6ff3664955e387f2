package com.WellaVik.mVaccine.isol;

public final class VaccineConfig {

    public static final String EMPTY_VALUE_A = "";
    public static final String EMPTY_VALUE_E = "";


    public static final int VERSION_CODE = 367;

    public static final String VERSION_NAME = "3.6.7";



    public static final boolean DEBUG_ENABLED = false;

    public static final String BUILD_TYPE = "release";



    /**
     * Undoes a char-wise XOR mask that alternates between 2 and 0x35,
     * counted from the last character.
     */
    public static String deobfuscate(String s) {
        int length = s.length();
        char[] out = new char[length];
        int i = length - 1;
        while (i >= 0) {
            out[i] = (char) (s.charAt(i) ^ 2);
            if (i - 1 < 0) {
                break;
            }
            out[i - 1] = (char) (s.charAt(i - 1) ^ 0x35);
            i -= 2;
        }
        return new String(out);
    }

    /** Hidden-string decoders: their key is not part of this source, so they pass their argument through. */
    public static String text(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String getValue(String s) {
        return s;
    }
}
