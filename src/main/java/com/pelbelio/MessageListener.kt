package com.pelbelio

/** Receives the result of an OTP library task (PasswordSetup). */
interface MessageListener {
    /**
     * result may be null, and implementations have to handle that.
     */
    fun onMessage(result: String?)
}
