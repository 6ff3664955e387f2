package com.WellaVik.mVaccine.b2b2c.util;

/** Hidden-string decoder: its key is not part of this source, so it passes its argument through. */
public final class LabelCodec {

    public static String decode(String s) {
        return s;
    }

    /**
     * Used only through its static method. There are no instances.
     */
    private LabelCodec() {
    }
}
