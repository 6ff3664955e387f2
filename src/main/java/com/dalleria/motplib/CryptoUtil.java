/*
 * Static helpers for the rest of the library: hex encoding and decoding, an iterated SHA-1 key
 * derivation that also mixes in Config.phone_number, SHA-1 and SHA-256 digests, SecureRandom byte
 * generators, and a check of two trailing checksum digits. An instance holds its own SHA1PRNG,
 * seeded once in the constructor, for genSha1Prng.
 */
package com.dalleria.motplib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoUtil {
	private static final String LOG_TAG = "CryptoUtil";
	
	SecureRandom prng ;
	byte[] realNum = new byte[20];
	
	public CryptoUtil() throws NoSuchAlgorithmException
	{
		prng = SecureRandom.getInstance("SHA1PRNG");
		
		byte seed[] = SecureRandom.getSeed(8);
		prng.setSeed(seed);
	}
	
	//CheckSum Compute 
	public static boolean VerifyCheckSum(String plainText)
	{
		// Spaces are removed first; the last two characters must be the decimal checksum, and
		// input shorter than two characters throws.
		plainText = plainText.replaceAll(" ","");
		
		byte pIn[] = plainText.getBytes();
		
		int checksum=0;
		int pin_len = pIn.length-2;
		
		for(int i=0;i<pin_len;i++)
		{			
			// XOR of each byte and its index. For "1202", '1'(49) gives 49, then '2'(50) and index
			// 1 give 49^50^1 = 2, which matches the trailing "02".
			checksum ^= pIn[i];
			checksum ^= i;		
		}
		
		String checksum_v = plainText.substring(pIn.length-2);

		int pin_checksum = Integer.parseInt(checksum_v);
		
		if(pin_checksum==checksum)		
			return true;
		else
			return false;
		
		}	
	
	public static byte[] pbkdf1(String strPass, byte[] salt, int count) throws Exception {
        byte[] pin = strPass.getBytes();
        
        MessageDigest digestor = MessageDigest.getInstance("SHA1"); 
		// Hashes password bytes, Config.phone_number bytes and salt in that order, then rehashes
		// count−1 times; a count of 1 or less gives one SHA-1, always 20 bytes.
		digestor.update(pin);
		
		byte tmp2[] = Config.phone_number.getBytes();
		digestor.update(tmp2);		
		
		digestor.update(salt);
		
		byte[] hash = digestor.digest();
		for (int i=1; i<count; i++) 
		{ 
			hash = digestor.digest(hash); 
		}
                
        return hash;
	}
	
	public static String toHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
	    	// Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero:
	    	// 0x0A becomes "10a", then "0a". Output is lowercase.
	    	sb.append(Integer.toHexString((b[i]&0xFF) + 0x100).substring(1));
		}
		return sb.toString();
    }
	
	public static byte[] toByte(String str) {
		// An odd trailing character is ignored; both hex cases parse.
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < b.length; i++) {
        int index = i * 2;
        int v = Integer.valueOf(str.substring(index, index + 2), 16).intValue();
        b[i] = (byte) v;
		}
		return b;
    }
	
	public String genSha1Prng() throws Exception
	{
		// realNum is reused, so each call overwrites the previous bytes; the result is 40 hex
		// characters.
		prng.nextBytes(realNum);//not hex 
		return toHexString(realNum);
							
	}

	
	
	public static String gen_randdom(byte[] inputdata) throws Exception
	{
		SecureRandom sr = new SecureRandom();				
		sr.setSeed(inputdata);
		byte[] realrandom = new byte[20];
		sr.nextBytes(realrandom);		
		return toHexString(realrandom);	
	}
	public static String gen_randdom(String inputdata) throws Exception
	{
		SecureRandom sr = new SecureRandom();				
		byte[] tmpstr = new byte[inputdata.length()];
		for(int i=0;i<inputdata.length();i++)
		{
			// Only the low 8 bits of each char go into the seed.
			tmpstr[i] = (byte)inputdata.charAt(i);
		}
		sr.setSeed(tmpstr);
		byte[] realrandom = new byte[20];
		sr.nextBytes(realrandom);
		return toHexString(realrandom);
		
	}
	
	public static String gen_randdom(String inputdata,int len) throws Exception
	{
		SecureRandom sr = new SecureRandom();				
		byte[] tmpstr = new byte[inputdata.length()];
		for(int i=0;i<inputdata.length();i++)
		{
			tmpstr[i] = (byte)inputdata.charAt(i);
		}
		sr.setSeed(tmpstr);
		// len random bytes give 2·len hex characters.
		byte[] realrandom = new byte[len];
		sr.nextBytes(realrandom);
		return toHexString(realrandom);
		
	}
	public static String getsha256String( String key ) 
	 {
			 MessageDigest md = null;
			 try {
				md = MessageDigest.getInstance( "SHA-256" );
			} catch (NoSuchAlgorithmException e)  {
				
			}
			 md.update( key.getBytes() );
			 // Returns 64 lowercase hex characters.
			 return toHexString( md.digest() );

	 }
	
	public static byte[] getsha1( String key ) 
	 {
			 MessageDigest md = null;
			 try {
				md = MessageDigest.getInstance( "SHA1" );
			} catch (NoSuchAlgorithmException e)  {
				
			}
			 md.update( key.getBytes() );
			 // Returns the raw 20-byte SHA-1 digest, not hex.
			 return md.digest();

	 }

	public static String getsha1(byte[] key,int len) 
	{
			           
			 MessageDigest md = null;
			 try {
				md = MessageDigest.getInstance( "SHA1" );
			} catch (NoSuchAlgorithmException e)  {
				
			}
			 byte[] inputString = new byte[len];//원키			
			 // Hashes only the first len bytes; len larger than key.length throws.
			 System.arraycopy(key, 0, inputString, 0, len);
			 md.update( inputString );
			 return toHexString( md.digest() );

	 }

}
