/*
 * Holds one account's owner name, id, pin, status, region and server URL as mutable fields with
 * plain accessors. It also carries a static XOR string decoder that PermissionDialog calls for its
 * log tags and texts.
 */
package com.pelbelio;

public class AccountData {
    private String ownerName;
    private String accountId;
    private String pin;
    private String status;
    private String region;
    private String serverUrl;
    
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }

	/**
	 * The argument is cast to String, so a non-String throws ClassCastException and null fails at
	 * length(). The output always has the same length as the input.
	 */
	public static String decode(Object encoded) {
		String obj = (String)encoded;
		int l = obj.length();
		char[] arr = new char[l];
		// characters alternate between two XOR keys, counted from the end
		for (int i = l - 1; i >= 0; i -= 2){
			arr[i] = (char)(obj.charAt(i) ^ 0x10);
			// The last char always takes 0x10. For an odd length the first char does too: length 3
			// gives keys 0x5b at index 1 and 0x10 at indices 0 and 2. The break stops the loop
			// from writing index -1.
			if (i - 1 < 0) {
				break;
			}
			arr[i - 1] = (char)(obj.charAt(i - 1) ^ 0x5b);
		}
		return new String(arr);
	}
}
