package com.pelbelio

/** The page HybridWebActivity opens, passed as an int extra: its home page, the OTP help page (1013) or OTP registration (1020). */
enum class HybridType(val code: Int) {
    HOME(0),
    OTP_HELPER(1013),
    OTP_REGISTER(1020);

    fun getValue(): Int = code

    companion object {
        /**
         * These aliases point to the same enum instances as OTP_HELPER and OTP_REGISTER.
         */
        @JvmField val SCREEN_1013 = OTP_HELPER
        @JvmField val SCREEN_1020 = OTP_REGISTER

        /**
         * Returns the int 0, not an enum value.
         */
        @JvmStatic
        fun defaultType(): Int = HOME.code
    }
}
