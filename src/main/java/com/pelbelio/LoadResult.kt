/*
 * Holds a parsed result made of a code, a message and a random number, plus optional otpSn and
 * otpCode values, all readable only through getters. equals and hashCode cover all five fields,
 * with null fields hashing as zero. A shared ResultParser instance lives in the companion object.
 */
package com.pelbelio

data class LoadResult(
    private val code: String,
    private val message: String,
    private val randomNo: String,
    private val otpSn: String? = null,
    private val otpCode: String? = null
) {
    fun getRandomNumber(): String = randomNo

    fun getCodeValue(): String = code

    fun getOtpSnValue(): String? = otpSn

    fun getOtpCodeValue(): String? = otpCode

    fun getMessageValue(): String = message

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadResult) return false
        if (code != other.code) return false
        if (message != other.message) return false
        if (randomNo != other.randomNo) return false
        if (otpSn != other.otpSn) return false
        if (otpCode != other.otpCode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + randomNo.hashCode()
        result = 31 * result + (otpSn?.hashCode() ?: 0)
        result = 31 * result + (otpCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Joins the fields with no separators; a null optional field appears as the text null.
        return "$code$message$randomNo$otpSn$otpCode"
    }

    companion object {
        val parser = ResultParser()
    }
}
