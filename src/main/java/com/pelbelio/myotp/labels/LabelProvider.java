/*
 * Picks a label string by mode: getLabel switches on getMode and delegates to one of six helpers,
 * four of which return CommonUtil.checkRooting's string while getTextSecondary and
 * getTextQuaternary return a decode result. Each helper writes the shared oid field and then runs
 * that many iterations that build and discard strings. Because getMode returns 3, the
 * three-argument getLabel always reaches getText with vars and the two-argument one reaches
 * getTextPrimary.
 */
package com.pelbelio.myotp.labels;

import android.content.Context;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.LabelCodec;

public final class LabelProvider {
    
    /**
     * Loop count written by each helper just before its loop; every call on the instance shares
     * it.
     */
    int oid;

    public LabelProvider() {
    }

    String getTextPrimary(Context ctx, boolean isUnlocked) {
        decode("");
        oid = 7;
        String text = CommonUtil.checkRooting(ctx, isUnlocked);
        // builds and discards strings; does not affect the result
        for (int i = 0; i < oid; i++) {
            new StringBuilder().insert(0, LabelCodec.decode("")).append(oid).toString();
        }
        return text;
    }

    String getTextSecondary(Context ctx, boolean isUnlocked) {
        String text = decode("");
        oid = 5;
        for (int i = 0; i < oid; i++) {
            new StringBuilder().insert(0, LabelCodec.decode("")).append(oid).toString();
        }
        return text;
    }

    /**
     * Only mode 3 passes vars on; modes outside 1 to 6 return the decode result computed first.
     */
    public String getLabel(Context ctx, boolean isUnlocked, String[] vars) {
        String text = decode("");
        switch (getMode(ctx)) {
            case 1:
            return getText(ctx, isUnlocked);

            case 2:
            return getTextPrimary(ctx, isUnlocked);

            case 3:
            return getText(ctx, isUnlocked, vars);

            case 4:
            return getTextQuaternary(ctx, isUnlocked);

            case 5:
            return getTextSecondary(ctx, isUnlocked);

            case 6:
            return getTextTertiary(ctx, isUnlocked);

            default:
            return text;
        }
    }

    /**
     * Unlike the vars overload, mode 3 shares its case with mode 2 and goes to getTextPrimary.
     */
    public String getLabel(Context ctx, boolean isUnlocked) {
        String text = LabelCodec.decode("");
        switch (getMode(ctx)) {
            case 1:
            return getText(ctx, isUnlocked);

            case 2:
            case 3:
            return getTextPrimary(ctx, isUnlocked);

            case 4:
            return getTextQuaternary(ctx, isUnlocked);

            case 5:
            return getTextSecondary(ctx, isUnlocked);

            case 6:
            return getTextTertiary(ctx, isUnlocked);

            default:
            return text;
        }
    }

    String getTextTertiary(Context ctx, boolean isUnlocked) {
        decode("");
        oid = 4;
        String text = CommonUtil.checkRooting(ctx, isUnlocked);
        for (int i = 0; i < oid; i++) {
            new StringBuilder().insert(0, LabelCodec.decode("")).append(oid).toString();
        }
        return text;
    }

    String getTextQuaternary(Context ctx, boolean isUnlocked) {
        String text = decode("");
        oid = 6;
        for (int i = 0; i < oid; i++) {
            new StringBuilder().insert(0, LabelCodec.decode("")).append(oid).toString();
        }
        return text;
    }

    String getText(Context ctx, boolean isUnlocked, String[] vars) {
        decode("");
        oid = 7;
        String text = CommonUtil.checkRooting(ctx, isUnlocked, vars);
        for (int i = 0; i < oid; i++) {
            new StringBuilder().insert(0, LabelCodec.decode("")).append(oid).toString();
        }
        return text;
    }

    String getText(Context ctx, boolean isUnlocked) {
        decode("");
        oid = 7;
        String text = CommonUtil.checkRooting(ctx, isUnlocked);
        for (int i = 0; i < oid; i++) {
            new StringBuilder().insert(0, LabelCodec.decode("")).append(oid).toString();
        }
        return text;
    }

    /**
     * XOR-decodes a string from its end, alternating keys 0x55 and 0x38.
     */
    public static String decode(String encrypt) {
        int length = encrypt.length();
        char[] jChar = new char[length];
        --length;

        int lIdx = length * 1;

        // Works back from the last index in pairs: the last char gets 85, the one before it 56,
        // and so on, so in a three-char string indexes 2 and 0 use 85 and index 1 uses 56; the
        // break stops at index 0 for odd lengths.
        while ( lIdx >= 0 ){
            jChar[lIdx] = (char) (encrypt.charAt(lIdx) ^ 85);

            if ((lIdx - 1) < 0) {
                break;
            }

            jChar[lIdx - 1] = (char) (encrypt.charAt(lIdx - 1) ^ 56);
            lIdx -= 2;
        }

        return new String(jChar);
    }

    /**
     * Always 3 here, which fixes the branch both getLabel overloads take.
     */
    int getMode(Context ctx) {
        return 3;
    }

    int getDefaultMode(Context ctx) {
        return 6;
    }
}
