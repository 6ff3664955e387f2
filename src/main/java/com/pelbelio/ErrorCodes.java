/*
 * Names ten integer error codes by their own numeric values. It also carries a static XOR decoder
 * that Crypto, DialogDismissListener and WifiOffDialog call.
 */
package com.pelbelio;

public class ErrorCodes {
    public static final int ERROR_1000 = 1000;
    public static final int ERROR_1007 = 1007;
    public static final int ERROR_1008 = 1008;
    public static final int ERROR_1009 = 1009;
    public static final int ERROR_1013 = 1013;
    public static final int ERROR_1014 = 1014;
    public static final int ERROR_1017 = 1017;
    public static final int ERROR_1018 = 1018;
    public static final int ERROR_1019 = 1019;
    public static final int ERROR_1020 = 1020;

	public static String decode(Object encoded) {
		String obj = (String)encoded;
		int l = obj.length();
		char[] arr = new char[l];
		// characters alternate between two XOR keys, counted from the end
		for (int i = l - 1; i >= 0; i -= 2){
			// Key 0x44 goes to the last char and every second one before it, and 0x76 to the rest.
			// For length 1 only 0x44 is applied, and the break ends the loop.
			arr[i] = (char)(obj.charAt(i) ^ 0x44);
			if (i - 1 < 0) {
				break;
			}
			arr[i - 1] = (char)(obj.charAt(i - 1) ^ 0x76);
		}
		return new String(arr);
	}
}
