/*
 * Checks files under the app's files directory against RSA signatures kept in hex-encoded
 * signature files. Each static entry point first compares one reference file's whole-file digest
 * with an expected string. It then builds an instance over a list of paths, hashes them with
 * hashAll, and passes each hash and its decoded signature to checkSignedFile. checkSignedFile
 * tries a built-in public key when the signature has a second 256-byte block, and otherwise falls
 * back to a key read from a key file. The fields paths and hashes are shared instance state,
 * indexed in step.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalleria.mvaccine.crypto.CertificateInfo;
import com.dalleria.mvaccine.crypto.CryptoException;
import com.dalleria.mvaccine.crypto.DhSessionCipher;
import com.dalleria.mvaccine.crypto.HexCodec;
import com.dalleria.mvaccine.crypto.RsaCipher;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class CheckIntegrity {

	/**
	 * Returns 0 when the bytes of the hash text verify against the signature, and -1 or the result
	 * of RsaCipher.verifyDigest otherwise. The signature carries one or two 256-byte RSA blocks.
	 * The first is checked with the key-file key. The second is present only when the length is
	 * exactly 512 and is checked with the built-in key.
	 */
	int checkSignedFile(String hash, byte[] signature, Context context) {
		String workDir 		= context.getFilesDir().getAbsolutePath() + "";
		String keyPath 		= workDir + DhSessionCipher.decodeString("");

		// A null signature, or one shorter than 256 bytes, cannot hold even the first block, so it
		// fails at once without touching any key.
		if (signature == null || signature.length < 256) return -1;

		byte[] keyFileSignature = new byte[256];
		byte[] builtInKeySignature = new byte[256];
		System.arraycopy(signature, 0, keyFileSignature, 0, 256);
		
		// For any length other than 512, builtInKeySignature stays unused, because the built-in
		// branch below also requires exactly 512 bytes.
		if( signature.length == 512)	{
			System.arraycopy(signature, 256, builtInKeySignature, 0, 256);
		}
		
		int rtn = 0;
		
		try {
			RSAPublicKey rsaPublicKey;

			// The built-in key is tried only for a 512-byte signature on API level 24 or later.
			// Every other case sets rtn to -1 so that the key-file fallback runs.
			if( signature.length == 512 && Build.VERSION.SDK_INT >= 24 )	{
			// Modulus and exponent are parsed as base-16 text into the RSA public key spec.
			BigInteger modulus = new BigInteger(CryptoException.decodeString(""), 16); //n
            BigInteger exponent = new BigInteger(DhSessionCipher.decodeString(""), 16);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(CryptoException.decodeString(""));
            rsaPublicKey = (RSAPublicKey)factory.generatePublic(rsaPublicKeySpec);
			
			Signature sig = Signature.getInstance(DhSessionCipher.decodeString(""));
			sig.initVerify(rsaPublicKey);
			// The signed message is the bytes of the hash string itself, not the raw digest bytes.
			sig.update(hash.getBytes());
			
			if (sig.verify(builtInKeySignature)) {
				rtn = 0;
			} else {
				rtn = -1;
			}
			} else {
				rtn = -1;
			}
		} catch(Exception e)    {
			e.printStackTrace();
			
			rtn = -1;
		}
		
		
		// Fallback path: read the whole key file, parse it as CertificateInfo, and verify the
		// first 256-byte block with that key. A missing or unparseable key file returns rtn
		// unchanged, which is -1 at this point.
		if( rtn != 0 )	{
			//read the key file
			File orgFile = new File(keyPath);
			FileInputStream info = null;
			try {
				info = new FileInputStream(orgFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return rtn;
			}
			DataInputStream dis = new DataInputStream(info);
			// The buffer is sized to the file length cast to int; readFully either fills it or
			// throws, and an exception is only logged.
			byte[] publicKeyValue = new byte[(int) orgFile.length()];

			try {
				dis.readFully(publicKeyValue);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			CertificateInfo certInfo;
			try {
				certInfo = new CertificateInfo(publicKeyValue);
			} catch (CryptoException e) {
				e.printStackTrace();
				
				return rtn;
			}
			try {
				// rtn takes whatever verifyDigest returns, and callers treat only 0 as success. If
				// verifyDigest throws, rtn keeps its earlier -1.
				rtn = new RsaCipher().verifyDigest(certInfo.createKey(), hash.getBytes(), keyFileSignature);
			} catch (CryptoException e) {
				e.printStackTrace();
			}
		}
		
		return rtn;
	}
	
	/**
	 * Holds one digest per entry of paths, in the same order. It stays null until hashAll runs.
	 */
	String[] hashes;
	String[] paths;

	/**
	 * Returns the HexCodec.toLowerHexSeparated form of the digest. It returns "" when the file is
	 * missing, cannot be opened, or reading or hashing throws. Files up to 122,880 bytes (3 × 40
	 * KB) are hashed whole.
	 */
	String hashFile(String filename)    {
		File file = new File(filename);
		FileInputStream fis = null;

		if( file.exists() )	{
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e1) {

				e1.printStackTrace();	}

			if( fis != null) {

				byte[] buf = new byte[40 * 1024];

				MessageDigest MD = null;

				try {
					MD = MessageDigest.getInstance(DhSessionCipher.decodeString(""));
					
					int len = 0;

					// Larger files are sampled in three 40 KB windows with skips between them.
					// Example: for a 200,000-byte file, skipLen is 100,000; after the first 40,960
					// bytes the stream skips 100,000 − 20,480 = 79,520 bytes.
					if (file.length() > 3 * 40 * 1024) {

						// larger than 120 KB: hash only the first, middle and last 40 KB
						//start
						
						int readLen = buf.length;
						int totalRead = 0;
						
						while (0 <= (len = fis.read(buf, 0, readLen))) 
						{
							totalRead += len;
							// A window adds to the digest only when its running total equals the
							// 40 KB buffer size, and the loop stops right then.
							if (totalRead == buf.length) 	{
								MD.update(buf, 0, len);
							}

							if (totalRead == buf.length) break;
							readLen = -(totalRead);
						}
						
						// middle
						int skipLen = (int) (file.length()) / 2;
						fis.skip(skipLen - 20 * 1024);

						readLen = buf.length;
						totalRead = 0;
						
						while (0 <= (len = fis.read(buf, 0, readLen))) {
							totalRead += len;
							if (totalRead == buf.length) {
								MD.update(buf, 0, len);
							}

							if (totalRead == buf.length) break;

							readLen = -(totalRead);
						}

						// end
						skipLen += 20 * 1024;
						// The last skip is the file length minus the advanced skipLen minus 81,920
						// bytes.
						fis.skip((int) (file.length() - skipLen - 2 * 40 * 1024));
						readLen = buf.length;
						totalRead = 0;
						
						while (0 <= (len = fis.read(buf, 0, readLen)))    {
							totalRead += len;
							if (totalRead == buf.length)    {
								MD.update(buf, 0, len);
							}

							if (totalRead == buf.length) break;

							readLen = -(totalRead);
						}
					} else {
						// Small files stream through the 40 KB buffer until read returns -1, so
						// every byte is digested.
						while ((len = fis.read(buf)) != -1) {
							MD.update(buf, 0, len);
						}
					}

					byte[] md = MD.digest();
					return HexCodec.toLowerHexSeparated(md);
				} catch (IOException e) {

					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {

					e.printStackTrace();
				}   finally {

					// Closes the stream on every path that opened it, including after an
					// exception.
					CompressionUtil.closeQuietly(fis);
				}
			}
		}

		return "";
	}

	/**
	 * Returns a buffer sized to the file length, or null when the file is absent or cannot be
	 * opened. A single read call fills the buffer; an IOException is logged and the buffer is
	 * still returned.
	 */
	byte[] readFileBytes(String filename)   {
		File file = new File(filename);

		if( file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

			if( fis != null ) {
				int len = (int) file.length();
				byte[] buf = new byte[len];

				try {
					fis.read(buf, 0, len);
				} catch (IOException e) {

					e.printStackTrace();
				} finally {

					CompressionUtil.closeQuietly(fis);
				}

				return buf;
			}
		}

		return null;
	}

	/**
	 * Replaces filename with the bytes of data, deleting any earlier file first. Returns false if
	 * creating, opening or writing the file fails, and true otherwise.
	 */
	static boolean writeFile(String filename, String data)  {
		File myFile = new File(filename);
		myFile.delete();

		try {
			myFile.createNewFile();
		} catch (IOException e2) {

			e2.printStackTrace();

			return false;
		}

		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(myFile);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();

			return false;
		}

		try {
			fOut.write(data.getBytes());
			fOut.flush();
		} catch (IOException e) {
			return false;
		} finally {
			CompressionUtil.closeQuietly(fOut);
		}

		return true;
	}

	/**
	 * Unlike hashFile, this always digests the entire file, read into memory first. It returns ""
	 * when the file can't be read or the digest algorithm is unavailable.
	 */
	String hashOfFile(String filename)  {
		byte[] buf = readFileBytes(filename);

		if( buf == null )
			return "";

		MessageDigest MD = null;
		byte[] md = null;

		try {
			MD = MessageDigest.getInstance(DhSessionCipher.decodeString(""));
			MD.update(buf);
			md = MD.digest();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

			md =null;
		}

		if( md == null )	return "";

		return HexCodec.toLowerHexSeparated(md);
	}

	/**
	 * Must run before hashes is read. A path that fails to hash stores "" and the loop carries on;
	 * the method returns true once the loop completes.
	 */
	boolean hashAll()   {
		hashes = new String[paths.length];
		String hash = null;

		for (int i = 0; i < paths.length; i++) {
			hash = hashFile(paths[i]);
			hashes[i] = new String(hash);
		}

		return true;
	}

	/**
	 * Keeps the given array reference as the list of paths to hash.
	 */
	public CheckIntegrity(String[] allPaths) {
		paths = allPaths;
	}

	/**
	 * Returns true only if the reference digest matches and every chosen path's signature file
	 * verifies against its hash. regular picks between two one-entry lists of check and signature
	 * paths, which are indexed together by i.
	 */
	public static boolean verifyAll(Context context, boolean regular) {
		String workDir = context.getFilesDir().getAbsolutePath() + "";

		if (Build.CPU_ABI.contains(CryptoException.decodeString(""))) {
			DhSessionCipher.decodeString("");
		}

        String typicalcVerifyIntegrityPath = workDir + CryptoException.decodeString("");
        String libcVerifyIntegrityPath = workDir + CryptoException.decodeString("");

		String[] pathToCheckRegular = {
		        typicalcVerifyIntegrityPath,
		};
		String[] pathToSignatureRegular = {
                workDir+DhSessionCipher.decodeString("")
        };

        String[] pathToCheckReg = {
                libcVerifyIntegrityPath,
        };
        String[] pathToSignatureReg = {
                workDir+DhSessionCipher.decodeString("")
        };

		CheckIntegrity integrity_regular;

		if( regular ) {
			integrity_regular = new CheckIntegrity(pathToCheckRegular);
		} else {
			integrity_regular = new CheckIntegrity(pathToCheckReg);
		}

		String correctHash = DhSessionCipher.decodeString("");

		// This is the gate. The whole-file digest of one file under workDir must equal
		// correctHash, ignoring case, before any signature is checked; otherwise the method
		// returns false at once.
		String hashVal = integrity_regular.hashOfFile(workDir + CryptoException.decodeString(""));

		if( !hashVal.equalsIgnoreCase(correctHash) ) {
			if( Constants.debug ) Log.d("",CryptoException.decodeString("")+integrity_regular.hashOfFile(workDir+DhSessionCipher.decodeString("")));
			return false;
		} else {
			if( Constants.debug ) Log.d("",CryptoException.decodeString(""));
		}

		integrity_regular.hashAll();
		if( Constants.debug ) Log.d("",DhSessionCipher.decodeString(""));

		// The chosen signature list must have at least as many entries as the check list, since
		// both are indexed by the same i.
		for( int i = 0; i < integrity_regular.hashes.length; i++ ) {
			if( Constants.debug )   {
				if( regular ) Log.d("", CryptoException.decodeString("") + pathToSignatureRegular[i]);
				else Log.d("", DhSessionCipher.decodeString("") + pathToSignatureReg[i]);
			}

			byte[] bytesToVerify = null;
			if( regular ) {
				bytesToVerify = integrity_regular.readFileBytes(pathToSignatureRegular[i]);
			} else  {
				bytesToVerify = integrity_regular.readFileBytes(pathToSignatureReg[i]);
			}

			if( Constants.debug ) Log.d("", CryptoException.decodeString("")+bytesToVerify);
			// A missing or unreadable signature file fails the whole check.
			if (bytesToVerify == null ) return false;

			// The signature file holds hex text; decodeHex turns it into the raw bytes that
			// checkSignedFile splits into 256-byte blocks.
			byte[] signatureBytes = HexCodec.decodeHex(bytesToVerify);
			// a non-zero result means the check failed
			if( 0 != integrity_regular.checkSignedFile(integrity_regular.hashes[i], signatureBytes, context) ) {
				if( Constants.debug ) Log.d("", DhSessionCipher.decodeString("")+bytesToVerify);

				if( Constants.debug ) Log.d("", CryptoException.decodeString("")+i+ DhSessionCipher.decodeString("")+integrity_regular.hashes[i]);

				return false;
			} else {
				if( Constants.debug ) Log.d("", CryptoException.decodeString("")+bytesToVerify);
				if( Constants.debug ) Log.d("", DhSessionCipher.decodeString("")+i+ CryptoException.decodeString("")+integrity_regular.hashes[i]);
			}
		}

		return true;
	}

	/**
	 * Uses the same gate and loop as verifyAll, but over two paths: a fixed one and one built from
	 * component. In regular mode the second signature path uses arch, which is set only when
	 * Build.CPU_ABI contains a decoded substring. In the other mode it uses component.
	 */
	static boolean verifyComponent(Context context, String component, boolean regular) {

		String workDir = context.getFilesDir().getAbsolutePath() + "";

		String arch = "";
		String cpuAbi = Build.CPU_ABI;
		if (cpuAbi.contains(CryptoException.decodeString(""))) 	arch = DhSessionCipher.decodeString("");
		String[] pathToCheckRegular = {workDir + CryptoException.decodeString(""), workDir + DhSessionCipher.decodeString("")+component+CryptoException.decodeString("")};
		String[] pathToSignatureRegular = {workDir + DhSessionCipher.decodeString(""), workDir + CryptoException.decodeString("")+arch+DhSessionCipher.decodeString("")};

		String[] pathToCheckReg = {workDir + CryptoException.decodeString(""), workDir + DhSessionCipher.decodeString("")+component+CryptoException.decodeString("")};
		String[] pathToSignatureReg = {workDir + DhSessionCipher.decodeString(""), workDir + CryptoException.decodeString("")+component+DhSessionCipher.decodeString("")};
        CheckIntegrity integrity_regular;

        if( regular ) {
            integrity_regular = new CheckIntegrity(pathToCheckRegular);
        } else {
            integrity_regular = new CheckIntegrity(pathToCheckReg);
        }


		String correctHash = DhSessionCipher.decodeString("");

		String hashVal = integrity_regular.hashOfFile(workDir + CryptoException.decodeString(""));

		if( !hashVal.equalsIgnoreCase(correctHash) ) {
		    if( Constants.debug ) Log.d("",CryptoException.decodeString("")+integrity_regular.hashOfFile(workDir + DhSessionCipher.decodeString("")));
			return false;
		} else {
			if( Constants.debug ) Log.d("",CryptoException.decodeString(""));
		}

		integrity_regular.hashAll();
		if( Constants.debug ) Log.d("",DhSessionCipher.decodeString(""));

		// The first failing index returns false, so later paths are not checked.
		for( int i = 0; i < integrity_regular.hashes.length; i++ ) {
			if( Constants.debug ) {
                if (regular) Log.d("", CryptoException.decodeString("") + pathToSignatureRegular[i]);
                else Log.d("", DhSessionCipher.decodeString("") + pathToSignatureReg[i]);
            }
            byte[] bytesToVerify = null;

			if( regular ) {
			    bytesToVerify = integrity_regular.readFileBytes(pathToSignatureRegular[i]);
            }
            else	{
                bytesToVerify = integrity_regular.readFileBytes(pathToSignatureReg[i]);
            }

			if( Constants.debug ) Log.d("", CryptoException.decodeString("")+bytesToVerify);
			if( bytesToVerify == null ) return false;

			byte[] signatureBytes = HexCodec.decodeHex(bytesToVerify);
			if( 0 != integrity_regular.checkSignedFile(integrity_regular.hashes[i], signatureBytes, context) ) {
			    if( Constants.debug )   {
                 Log.d("", DhSessionCipher.decodeString("")+bytesToVerify);

                 Log.d("", CryptoException.decodeString("")+i+ DhSessionCipher.decodeString("")+integrity_regular.hashes[i]);
                }

				return false;
			} else {
			    if( Constants.debug )   {
                    Log.d("", CryptoException.decodeString("")+bytesToVerify);
                    Log.d("", DhSessionCipher.decodeString("")+i+ CryptoException.decodeString("")+integrity_regular.hashes[i]);
                }
			}
		}

		return true;
	}

	/**
	 * Checks one caller-given file against one caller-given signature file, after the same
	 * reference-digest gate. Progress goes to VLog.log on every call, not only in debug builds.
	 */
	public static boolean verifyFile(Context context, String toCheck, String signed) {

		String workDir = context.getFilesDir().getAbsolutePath() + "";

		String[] pathToCheckRegular = {toCheck};

		CheckIntegrity integrity_regular = new CheckIntegrity(pathToCheckRegular);

		String correctHash = DhSessionCipher.decodeString("");

		String hashVal = integrity_regular.hashOfFile(workDir + CryptoException.decodeString(""));

		if( !hashVal.equalsIgnoreCase(correctHash) ) {
			VLog.log("",CryptoException.decodeString("")+integrity_regular.hashOfFile(workDir+DhSessionCipher.decodeString("")));
			return false;
		} else {
			VLog.log("",CryptoException.decodeString(""));
		}

		integrity_regular.hashAll();
		VLog.log("",DhSessionCipher.decodeString(""));

		for( int i = 0; i < integrity_regular.hashes.length; i++ ) {
			VLog.log("", CryptoException.decodeString("")+signed);
			// The signed path is read on each pass, but with a single checked path the loop runs
			// exactly once.
			byte[] bytesToVerify = integrity_regular.readFileBytes(signed);

			VLog.log("", DhSessionCipher.decodeString("")+bytesToVerify);
			if( bytesToVerify == null ) return false;

			byte[] signatureBytes = HexCodec.decodeHex(bytesToVerify);
			if( 0 != integrity_regular.checkSignedFile(integrity_regular.hashes[i], signatureBytes, context) ) {
				VLog.log("", CryptoException.decodeString("")+bytesToVerify);
				VLog.log("", DhSessionCipher.decodeString("")+i+ CryptoException.decodeString("")+integrity_regular.hashes[i]);
				return false;
			} else  {
				VLog.log("", DhSessionCipher.decodeString("")+bytesToVerify);

				VLog.log("", CryptoException.decodeString("")+i +
						DhSessionCipher.decodeString("")+integrity_regular.hashes[i]);
			}
		}

		return true;
	}
}
