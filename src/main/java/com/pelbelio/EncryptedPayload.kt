/*
 * Pairs the bytes a cipher produced with the initialization vector needed to decrypt them, giving
 * hashing and a string form based on the arrays' contents.
 */
package com.pelbelio

data class EncryptedPayload(
    val ciphertext: ByteArray,
    val initializationVector: ByteArray
) {
    override fun equals (other: Any?) : Boolean {
        if (this === other) return true
        if (other !is EncryptedPayload) return false
        if (ciphertext != other.ciphertext) return false
        if (initializationVector != other.initializationVector) return false
        return true
    }

    override fun hashCode(): Int {
        var result = ciphertext.contentHashCode()
        // Combines the two arrays' content hashes with the multiplier 31, so arrays with the same
        // bytes give the same hash.
        result = 31 * result + initializationVector.contentHashCode()
        return result
    }

    override fun toString() : String {
        // Concatenates both arrays' element lists with no separator between them.
        return "${ciphertext.contentToString()}${initializationVector.contentToString()}"
    }
}
