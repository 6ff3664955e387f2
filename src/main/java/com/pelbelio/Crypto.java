/*
 * Performs symmetric encryption and decryption through javax.crypto, plus a message digest. All
 * three use algorithm names, the key and the charset taken from the decoders. encrypt and hash
 * return lowercase hex, and decrypt takes that hex back to text. The public static iv, key and
 * charset fields are shared by every call, so changing one affects all later operations. Any
 * exception is printed and turned into a null return.
 */
package com.pelbelio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    /**
     * This 16-byte array is passed to both encrypt and decrypt, so a round trip only works while
     * both see the same contents.
     */
    public static byte[] iv = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,0,0
    };
    public static String key = ErrorCodes.decode("");
    public static String charset = ActivityStack.decode("");

    public static String encrypt(String plainText) {
        try {
            // A null plainText or an unsupported charset throws here. The catch below then returns
            // null.
            byte[] paddedData = plainText.getBytes(charset);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charset), ActivityStack.decode(""));
            Cipher cipher = Cipher.getInstance(ErrorCodes.decode(""));

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedData = cipher.doFinal(paddedData);

            return bytesToHex(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String hexData) {
        try {
            // Odd-length or non-hex input throws or yields wrong bytes inside the try, so decrypt
            // returns null or fails in doFinal.
            byte[] encryptedData = hexToBytes(hexData);

            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charset), ActivityStack.decode(""));
            Cipher cipher = Cipher.getInstance(ErrorCodes.decode(""));

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] decryptedData = cipher.doFinal(encryptedData);

            return new String(decryptedData, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String hash(String plainText) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(ActivityStack.decode(""));
            // getBytes() with no argument uses the platform default charset, unlike encrypt and
            // decrypt, which use the charset field.
            md.update(plainText.getBytes());
            byte[] digest = md.digest();

            return bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects an even length. For "0a": digit('0') << 4 is 0, plus digit('a') = 10, giving byte
     * 10. An odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException, and a non-hex
     * char contributes -1 from Character.digit.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two. Byte 0x0a
            // becomes "10a", then "0a". Byte -1 is masked to 255, becomes "1ff", then "ff".
            sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
}
