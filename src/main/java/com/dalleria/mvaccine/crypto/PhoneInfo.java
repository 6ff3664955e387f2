/*
 * Reads the device's line number and network operator name through TelephonyManager, reduces the
 * operator name to a one-byte carrier code, and keeps both in static fields that the getters
 * return. initialize(Context) replaces an absent or matching number with an eleven-zero
 * placeholder, may rewrite a prefix, and logs the results; initialize(String, Context) takes the
 * number from the caller instead. All state is static and process-wide, so whichever initialize
 * ran last wins, and before any call getPhoneNumber returns null and getCarrierCode returns 0.
 * getInstance lazily builds an instance that holds none of this state.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneInfo {
	private static PhoneInfo instance = null;
	
	private static String phoneNumber = null;
    public static byte carrierCode = 0;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
    
    
    public PhoneInfo() {}

    /**
     * Substitutes a fixed placeholder when the line number is null or equals either decoded value,
     * so later string calls never see null.
     */
    public static void initialize(Context context) {
        String networkOperatorName;
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        phoneNumber = telephonyManager.getLine1Number();

        if(phoneNumber == null) {
        	phoneNumber = "00000000000";
        }
        else if(phoneNumber.equals(CryptoException.decode(""))) {
        	phoneNumber = "00000000000";
        }
        else if(phoneNumber.equals(DerCodec.decode(""))) {
        	phoneNumber = "00000000000";
        }

        // When the number starts with the decoded prefix, every occurrence of one decoded
        // substring is replaced by another.
        if(phoneNumber.startsWith(CryptoException.decode("")) != false) {
        	phoneNumber = phoneNumber.replace(DerCodec.decode(""), CryptoException.decode(""));
        }
        networkOperatorName = telephonyManager.getNetworkOperatorName();
        // The first match yields 'S'. A name that fails it but passes the compound test gets 76,
        // and all other names get 'K'.
        if(networkOperatorName.indexOf(DerCodec.decode("")) != -1) {
        	carrierCode = 'S';
        }
        else if(networkOperatorName.indexOf(CryptoException.decode("")) == -1
        		&& (networkOperatorName.indexOf(DerCodec.decode("")) != -1
        		|| networkOperatorName.indexOf(CryptoException.decode("")) == -1)) {
        	if(networkOperatorName.indexOf(DerCodec.decode("")) != -1) {
        		carrierCode = 76;
        	}
        	else {
        		carrierCode = 76;
        	}
        }
        else {
        	carrierCode = 'K';
        }
        StringBuilder message = new StringBuilder();
        message.insert(0, CryptoException.decode(""));
        // A byte is appended as its decimal value, so the code 'S' appears in the log as "83", not
        // as the letter.
        message.append(carrierCode);
        message.append(DerCodec.decode(""));
        message.append(phoneNumber);
        message.append(CryptoException.decode(""));
        message.append(telephonyManager.getNetworkOperator());
        message.append(DerCodec.decode(""));
        message.append(telephonyManager.getNetworkOperatorName());
        message.append(CryptoException.decode(""));
        Logger.log(message.toString());
    }

    public static byte getCarrierCode() {
        return carrierCode;
    }

    public static PhoneInfo getInstance() {
    	if(instance == null) {
    		instance = new PhoneInfo();
    	}
        return instance;
    }

    /**
     * Uses the same carrier selection as the other overload, with the decoded markers swapped. The
     * number is stored exactly as passed, with no placeholder, so a null argument leaves
     * getPhoneNumber returning null.
     */
    public static void initialize(String phoneNumb, Context context) {
        
        String networkOperatorName = context.getSystemService(TelephonyManager.class).getNetworkOperatorName();
        if(networkOperatorName.indexOf(CryptoException.decode("")) != -1) {
        	carrierCode = 'S';
        }
        else if(networkOperatorName.indexOf(DerCodec.decode("")) == -1
        		&& (networkOperatorName.indexOf(CryptoException.decode("")) != -1
        		|| networkOperatorName.indexOf(DerCodec.decode("")) == -1)) {
        	if(networkOperatorName.indexOf(CryptoException.decode("")) != -1) {
        		carrierCode = 76;
        	}
        	else {
        		carrierCode = 76;
        	}
        }
        else {
        	carrierCode = 'K';
        }
        phoneNumber = phoneNumb;
        
        StringBuilder message = new StringBuilder();
        message.insert(0, DerCodec.decode(""));
        message.append(carrierCode);
        message.append(CryptoException.decode(""));
        message.append(phoneNumber);
        message.append(DerCodec.decode(""));
        Logger.log(message.toString());
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static int getDefaultFlag() {
        return 0;
    }

    public static byte getDefaultCarrierCode() {
        return 75;
    }
}
