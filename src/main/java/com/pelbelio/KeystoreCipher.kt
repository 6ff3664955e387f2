/*
 * Implements CipherProvider with a symmetric key kept in a platform key store under an alias the
 * caller gives, and creates that key on first use. createCipher returns an encrypting cipher whose
 * provider-chosen IV is returned with the ciphertext by wrap in an EncryptedPayload.
 * createIvCipher rebuilds a decrypting cipher from that IV, and decryptToString applies it. The
 * key store type, transformation parts, key algorithm and charset names all come from decodeString
 * calls.
 */
package com.pelbelio

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.pelbelio.myotp.compose.web.decodeString
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class KeystoreCipher : CipherProvider {
    private val keySize = 256
    private val keystoreType = decodeString("")
    private val blockMode = decodeString("")
    private val padding = decodeString("")
    private val algorithm = decodeString("")

    fun getKeystoreType() = keystoreType

    override fun createCipher(alias : String) : Cipher {
        val cipher = newCipher()
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(alias))
        return cipher
    }

    override fun createIvCipher(alias : String, iv: ByteArray) : Cipher {
        val cipher = newCipher()
        // The 128-bit tag length must match the tag produced at encryption, otherwise doFinal in
        // decryptToString fails.
        val spec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(alias), spec)
        return cipher
    }

    override fun wrap(plain : String, cipher : Cipher) : EncryptedPayload {
        val bytes = plain.toByteArray(Charset.forName(decodeString("")))
        val encrypted = cipher.doFinal(bytes)
        return EncryptedPayload(encrypted, cipher.iv)
    }

    override fun decryptToString(encrypted : ByteArray, cipher : Cipher)  =
        String(cipher.doFinal(encrypted), Charset.forName(decodeString("")))

    /**
     * The three decoded parts are joined directly into the single transformation string that
     * getInstance parses.
     */
    private fun newCipher() : Cipher = Cipher.getInstance("$algorithm$blockMode$padding")

    private fun getOrCreateKey(alias: String): SecretKey {
        val keystore = KeyStore.getInstance(keystoreType)
        // Loading with null initializes a provider-backed key store that needs no input stream or
        // password.
        keystore.load(null)
        // Reuses the key already stored under this alias, so every cipher for the same alias
        // shares one key; a new key is generated only when none exists.
        keystore.getKey(alias, null)?.let { return it as SecretKey }
        val keyGenParamSpec =
            KeyGenParameterSpec
                .Builder(alias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
        val spec = keyGenParamSpec
            .setBlockModes(blockMode)
            .setEncryptionPaddings(padding)
            .setKeySize(keySize)
            .setUserAuthenticationRequired(true)
            .build()
        // On this key store provider, generateKey both creates the key and saves it under the
        // alias from the spec, which lets the lookup above find it next time.
        return KeyGenerator
            .getInstance(decodeString(""), keystoreType)
            .apply {
                init(spec)
            }.generateKey()
    }
}
