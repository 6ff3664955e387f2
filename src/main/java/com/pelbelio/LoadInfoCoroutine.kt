package com.pelbelio

class LoadInfoCoroutine(private val owner: DeviceInfoController) {
    fun load() {
        val userId = AppPreferences.getInstance()
            .getStringValue(owner.context, Factory.xorString(""))
        val decryptedUserId = Crypto.decrypt(userId)
        val requestBody = owner.buildRequest(decryptedUserId!!)
        owner.listener.onMessage(requestBody)
    }
}
