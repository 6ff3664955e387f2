/*
 * Holds 32 public string constants, each set once at class initialization by a decoder call.
 * Odd-numbered keys come from AccountData.decode and even-numbered ones from ErrorCodes.decode.
 * Because the values come from method calls, they are not compile-time constants: they cannot
 * serve as switch case labels and are not copied into calling classes.
 */
package com.pelbelio;

public class PrefKeys {

    /**
     * The constants are evaluated in declaration order. An exception in either decoder surfaces as
     * ExceptionInInitializerError on first use of PrefKeys.
     */
    public static final String PREF_KEY_01 = AccountData.decode("");
    public static final String PREF_KEY_02 = ErrorCodes.decode("");
    public static final String PREF_KEY_03 = AccountData.decode("");
    public static final String PREF_KEY_04 = ErrorCodes.decode("");
    public static final String PREF_KEY_05 = AccountData.decode("");
    public static final String PREF_KEY_06 = ErrorCodes.decode("");
    public static final String PREF_KEY_07 = AccountData.decode("");
    public static final String PREF_KEY_08 =  ErrorCodes.decode("");

    public static final String PREF_KEY_09 = AccountData.decode("");
    /**
     * The deprecation only flags new uses; the value is still initialized like the others.
     */
    @Deprecated
    public static final String PREF_KEY_10 =  ErrorCodes.decode("");
    public static final String PREF_KEY_11 = AccountData.decode("");
    public static final String PREF_KEY_12 = ErrorCodes.decode("");
    public static final String PREF_KEY_13 = AccountData.decode("");
    public static final String PREF_KEY_14 =  ErrorCodes.decode("");
    public static final String PREF_KEY_15 = AccountData.decode("");
    public static final String PREF_KEY_16 =  ErrorCodes.decode("");
    public static final String PREF_KEY_17 =  AccountData.decode("");
    public static final String PREF_KEY_18 =  ErrorCodes.decode("");
    public static final String PREF_KEY_19 =  AccountData.decode("");
    public static final String PREF_KEY_20 =  ErrorCodes.decode("");
    public static final String PREF_KEY_21 = AccountData.decode("");
    public static final String PREF_KEY_22 =  ErrorCodes.decode("");
    public static final String PREF_KEY_23 =  AccountData.decode("");
    public static final String PREF_KEY_24 =  ErrorCodes.decode("");
    public static final String PREF_KEY_25 =  AccountData.decode("");
    public static final String PREF_KEY_26 =  ErrorCodes.decode("");
    public static final String PREF_KEY_27 =  AccountData.decode("");
    public static final String PREF_KEY_28 =  ErrorCodes.decode("");
    public static final String PREF_KEY_29 =  AccountData.decode("");
    public static final String PREF_KEY_30 =  ErrorCodes.decode("");
    public static final String PREF_KEY_31 = AccountData.decode("");
    public static final String PREF_KEY_32 = ErrorCodes.decode("");

}
