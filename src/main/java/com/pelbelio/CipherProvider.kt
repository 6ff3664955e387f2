/*
 * Declares a cipher contract in which two factory methods build a javax.crypto Cipher bound to a
 * key looked up by alias, one of them also taking an initialization vector, and two methods run a
 * prepared Cipher over data. A caller first gets a Cipher from a factory, then passes it to wrap
 * or decryptToString. The interface holds no state, so the cipher's mode and key come entirely
 * from the implementation.
 */
package com.pelbelio

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface CipherProvider {
    /**
     * The declared exceptions cover key store loading and key recovery as well as cipher setup, so
     * callers must handle all of them.
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        UnrecoverableKeyException::class, CertificateException::class, NoSuchPaddingException::class
    )
    fun createIvCipher(alias: String, iv: ByteArray): Cipher

    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        UnrecoverableKeyException::class, CertificateException::class, NoSuchPaddingException::class
    )
    fun createCipher(alias: String): Cipher

    /**
     * Returns an EncryptedPayload rather than raw bytes, and padding or block-size failures from
     * the cipher reach the caller.
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun wrap(payload: String, cipher: Cipher): EncryptedPayload

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun decryptToString(encrypted: ByteArray, cipher: Cipher): String
}
