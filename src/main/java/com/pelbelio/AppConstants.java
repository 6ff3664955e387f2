/*
 * Groups three small int constants and forty-four string constants. The strings are produced when
 * the class initializes, by calling ActivityStack.decode for the odd-numbered constants and
 * UserSession.decodeText for the even-numbered ones. Nothing here knows their meaning; readers
 * must go by where each constant is used. The class also offers a decode method that returns its
 * argument unchanged.
 */
package com.pelbelio;

public class AppConstants {
    // 숫자 상수들
    public static final int constantOne = 1;
    public static final int constantTwo = 2;
    public static final int constantThree = 3;
    
    // 문자열 상수들 (stringConst01~44)
    public static final String stringConst01 = ActivityStack.decode("");
    /**
     * All these initializers run once, in order, the first time AppConstants is touched. An
     * exception thrown by either decoder here would surface as ExceptionInInitializerError and
     * leave the whole class unusable.
     */
    public static final String stringConst02 = UserSession.decodeText("");
    public static final String stringConst03 = ActivityStack.decode("");
    public static final String stringConst04 = UserSession.decodeText("");
    public static final String stringConst05 = ActivityStack.decode("");
    public static final String stringConst06 = UserSession.decodeText("");
    public static final String stringConst07 = ActivityStack.decode("");
    public static final String stringConst08 = UserSession.decodeText("");
    public static final String stringConst09 = ActivityStack.decode("");
    public static final String stringConst10 = UserSession.decodeText("");
    public static final String stringConst11 = ActivityStack.decode("");
    public static final String stringConst12 = UserSession.decodeText("");
    public static final String stringConst13 = ActivityStack.decode("");
    public static final String stringConst14 = UserSession.decodeText("");
    public static final String stringConst15 = ActivityStack.decode("");
    public static final String stringConst16 = UserSession.decodeText("");
    public static final String stringConst17 = ActivityStack.decode("");
    public static final String stringConst18 = UserSession.decodeText("");
    public static final String stringConst19 = ActivityStack.decode("");
    public static final String stringConst20 = UserSession.decodeText("");
    public static final String stringConst21 = ActivityStack.decode("");
    public static final String stringConst22 = UserSession.decodeText("");
    public static final String stringConst23 = ActivityStack.decode("");
    public static final String stringConst24 = UserSession.decodeText("");
    public static final String stringConst25 = ActivityStack.decode("");
    public static final String stringConst26 = UserSession.decodeText("");
    public static final String stringConst27 = ActivityStack.decode("");
    public static final String stringConst28 = UserSession.decodeText("");
    public static final String stringConst29 = ActivityStack.decode("");
    public static final String stringConst30 = UserSession.decodeText("");
    public static final String stringConst31 = ActivityStack.decode("");
    public static final String stringConst32 = UserSession.decodeText("");
    public static final String stringConst33 = ActivityStack.decode("");
    public static final String stringConst34 = UserSession.decodeText("");
    public static final String stringConst35 = ActivityStack.decode("");
    public static final String stringConst36 = UserSession.decodeText("");
    public static final String stringConst37 = ActivityStack.decode("");
    public static final String stringConst38 = UserSession.decodeText("");
    public static final String stringConst39 = ActivityStack.decode("");
    public static final String stringConst40 = UserSession.decodeText("");
    public static final String stringConst41 = ActivityStack.decode("");
    public static final String stringConst42 = UserSession.decodeText("");
    public static final String stringConst43 = ActivityStack.decode("");
    public static final String stringConst44 = UserSession.decodeText("");

    // Hidden-string decoder the code calls but does not hold: passes its argument through.
    public static String decode(Object encoded) {
        // This is only a cast: null comes back as null, and a non-String throws
        // ClassCastException.
        return (String) encoded;
    }
}
