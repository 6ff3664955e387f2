package com.text.codec.strings;

/** Hidden-string decoder: its key is not part of this source, so it passes its argument through. */
public final class StringDecoder {

    /**
     * Returns the same reference; null in gives null out.
     */
    public static String decrypt(String s) {
        return s;
    }

    private StringDecoder() {
    }
}
