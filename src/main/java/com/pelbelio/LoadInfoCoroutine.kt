/*
 * Reads a stored value, decrypts it, runs owner.verify on it and hands the result to
 * owner.callback, which gets null when decryption yields null.
 */
package com.pelbelio

class LoadInfoCoroutine(private val owner: PasswordSetup) {
    fun load() {
        val userId = AppPreferences.getInstance()
            .getStringValue(owner.context, Factory.xorString(""))
        val decryptedUserId = Crypto.decrypt(userId)
        val requestBody = decryptedUserId?.let { owner.verify(it) }
        owner.callback.onMessage(requestBody)
    }
}
