/*
 * Holds a session token, user name, phone number, device id and email as mutable fields with plain
 * accessors. It also carries a static XOR decoder that DialogDismissListener calls for its log
 * text.
 */
package com.pelbelio;

public class SessionData {
    private String sessionToken;
    private String userName;
    private String phoneNumber;
    private String deviceId;
    
    private String email;

    public String getSessionToken() { return sessionToken; }
    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

	public static String decode(Object encoded) {
		String obj = (String)encoded;
		int l = obj.length();
		char[] arr = new char[l];
		// characters alternate between two XOR keys, counted from the end
		for (int i = l - 1; i >= 0; i -= 2){
			// Key 0x72 goes to the last char and every second one before it, and 0x30 to the
			// others. Length 4 uses 0x30, 0x72, 0x30, 0x72 from index 0 upward.
			arr[i] = (char)(obj.charAt(i) ^ 0x72);
			if (i - 1 < 0) {
				break;
			}
			arr[i - 1] = (char)(obj.charAt(i - 1) ^ 0x30);
		}
		return new String(arr);
	}
}
