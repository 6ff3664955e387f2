package com.dalleria.mvaccine.crypto;

import com.solrelia.smartmedic.core.AutoConnections;

import java.io.UnsupportedEncodingException;

public final class CipherString {
    String key = "";
    String iv  = "";
    byte[] result;
    byte[] cipherText;

    public String getValue() {
        byte [] buf;
        AesCbc aES= new AesCbc();
        try
        {
            buf = aES.decrypt(cipherText, key.getBytes(), iv.getBytes());
            result = buf;
        }
        catch(CryptoException e)
        {
            e.printStackTrace();
            return null;
        }

        String decryptedValue = "";
        try {
            decryptedValue = new String(result, AutoConnections.decode(""));
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return decryptedValue;
    }

    public void encryptValue(String value) {
        byte [] bp;
        bp = value.getBytes();

        AesCbc aES= new AesCbc();
        try {
            cipherText = aES.encrypt(bp, key.getBytes(), iv.getBytes());

            result = aES.decrypt(cipherText, key.getBytes(), iv.getBytes());
        }
        catch(CryptoException e)
        {
            e.printStackTrace();
        }
    }

    public static String decode(String t) {
        return t;
    }

    public static String decodeString(String t) {
        return t;
    }

    public static String setValue(String t) {
        return t;
    }

    public static String unscramble(String t) {
        int keyA = 0x54;
        int keyB = 0x26;
        int i = t.length() - 1;
        char[] buf = new char[t.length()];
        for (; i >= 0; i--) {
            buf[i] = (char)(t.charAt(i) ^ keyA);
            if (i-- > 0) {
                buf[i] = (char)(t.charAt(i) ^ keyB);
            } else {
                break;
            }
        }
        return new String(buf);
    }
}
