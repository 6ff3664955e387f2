package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

/** The DER identifiers of the CMS messages SealedEnvelope builds and reads. */
public final class AsnIds {
	/** content type of SignedData (1.2.840.113549.1.7.2) */
	public static final byte[] SIGNED_DATA_TYPE = KSOid.pkcs7SignedData;
	/** content type of EnvelopedData (1.2.840.113549.1.7.3) */
	public static final byte[] ENVELOPED_DATA_TYPE = KSOid.pkcs7EnvelopedData;
	/** content type of Data (1.2.840.113549.1.7.1) */
	public static final byte[] DATA_TYPE = KSOid.pkcs7Data;
	/** digest algorithm SHA-1 */
	public static final byte[] DIGEST_ALGORITHM_ID = KSOid.digestAlgorithmSha1;
	/** key algorithm rsaEncryption */
	public static final byte[] KEY_ALGORITHM_ID = KSOid.RSAEncryption;
	/** content encryption aes128-CBC (2.16.840.1.101.3.4.1.2), whose parameter is the IV */
	public static final byte[] IV_ALGORITHM_ID = {6, 9, 96, -122, 72, 1, 101, 3, 4, 1, 2};
}
