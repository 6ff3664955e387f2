package com.string.cipher.core;

/** Hidden-string decoder: its key is not part of this source, so it passes its argument through. */
public final class StringCipher {

    public static String decode(String s) {
        // Returns the same reference; null in gives null out.
        return s;
    }

    private StringCipher() {
    }
}
