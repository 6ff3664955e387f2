package com.pelbelio

// Hidden-string decoders that the code calls but does not hold. The encoded literals are not restored
// here: each decoder passes its argument through unchanged.

object Factory {
    /**
     * A non-String argument throws ClassCastException; the same object is returned.
     */
    @JvmStatic fun xor(encoded: Any): String = encoded as String
    @JvmStatic fun xorString(encoded: Any): String = encoded as String
}

object Decoder {
    @JvmStatic fun decode(encoded: Any): String = encoded as String
}

object StringDecoder {
    @JvmStatic fun decode(encoded: Any): String = encoded as String
}

object TextDecoder {
    @JvmStatic fun decode(encoded: Any): String = encoded as String
}

object RetryTextDecoder {
    @JvmStatic fun decode(encoded: Any): String = encoded as String
}

object InstallTextDecoder {
    @JvmStatic fun decode(encoded: Any): String = encoded as String
}

/**
 * Like the decoders above, it casts and returns its argument unchanged.
 */
fun revealText(encoded: Any): String = encoded as String
