/*
 * Makes a PKCS#1 signature in native code with a key kept wrapped in a file. Each signer reads
 * symKeyFolder plus a fixed suffix, unwraps it with privateKey through BaseCodec, and passes the
 * payload to a KSNative call picked by isCMP_Mode. The native code fills a 512-byte buffer, which
 * is cut to signatureSize. signPkcs1Base64 wraps signPkcs1 and returns Base64 text.
 */
package com.dalleria.mvaccine.crypto;

import com.solrelia.smartmedic.core.AutoConnections;

/**
 * PKCS#1 Signature Generation
 */
public final class NativePkcs1Signer {

	/**
	 * isCMP_Mode picks the WithHash native call; the arguments stay the same.
	 */
	public static byte[] signPkcs1(byte[] message, String symKeyFolder, byte[] privateKey, int signatureSize, boolean isCMP_Mode) throws Exception
	{		
		String pathSuffix  = DerCodec.decodeString("");
		String fullPath = symKeyFolder + pathSuffix;
		
		BaseCodec kse = new BaseCodec();
		
		byte[] buf = FileUtils.readFile(fullPath);
		SignedBlob ks = kse.unwrap(buf, privateKey);
		byte[] symKey = ks.getPayload();
			
		int _ret = 0;
		// signatureSize must not exceed 512, or the arraycopy below throws
		// IndexOutOfBoundsException.
		byte[] signature = new byte[512];		
		
		if(isCMP_Mode){
			_ret = KSNative.nativePkcs1SignWithHash(signature, message, message.length, symKey, symKey.length, signatureSize);
		}else{
			_ret = KSNative.nativePkcs1Sign(signature, message, message.length, symKey, symKey.length, signatureSize);
		}
		// A negative return counts as failure, and the code is appended to the message. Zero or
		// more goes on to the log and the trim.
		if(_ret < 0){
			throw new Exception(AutoConnections.decode("") + _ret);
		}
		else{
			Logger.log(DerCodec.decodeString(""));
		}
		
		// keep only the first signatureSize bytes of the native output buffer
		byte[] trimmed = new byte[signatureSize];
		System.arraycopy(signature, 0, trimmed, 0, signatureSize);
	
		return trimmed;
	}
	
	/**
	 * Follows signPkcs1 with another file suffix and the SignOther native calls, and it logs
	 * nothing on success.
	 */
	public static byte[] signPkcs1Other(byte[] message, String symKeyFolder, byte[] privateKey, int signatureSize, boolean isCMP_Mode) throws Exception
	{		
		String pathSuffix = AutoConnections.decode("");
		String fullPath = symKeyFolder + pathSuffix;
		
		BaseCodec kse = new BaseCodec();
		byte[] buf = FileUtils.readFile(fullPath);
		SignedBlob ks = kse.unwrap(buf, privateKey);
		byte[] symKey = ks.getPayload();
		
		int _ret = 0;
		byte[] signature = new byte[512];		
		
		if(isCMP_Mode){
			_ret = KSNative.nativePkcs1SignOtherWithHash(signature, message, message.length, symKey, symKey.length, signatureSize);
		}else{
			_ret = KSNative.nativePkcs1SignOther(signature, message, message.length, symKey, symKey.length, signatureSize);
		}
	
		if(_ret < 0){
			throw new Exception(DerCodec.decodeString("") + _ret);
		}
		
		byte[] trimmed = new byte[signatureSize];
		System.arraycopy(signature, 0, trimmed, 0, signatureSize);
	
		return trimmed;
	}
	
	public static String signPkcs1Base64(byte[] message, String symKeyFolder, byte[] privateKey, int signatureSize, boolean isCMP_Mode) throws Exception
	{
		byte[] sig = signPkcs1(message, symKeyFolder, privateKey, signatureSize, isCMP_Mode);
		byte[] base64DigestSignature = Base64Codec.encode(sig);
		
		StringBuffer result = new StringBuffer();
		// The Base64 bytes become a String in the platform default charset.
		result.append(new String(base64DigestSignature));
		
		return result.toString();
	}
}
