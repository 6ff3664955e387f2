/*
 * Declares native entry points for PKCS#1 signing and verification, PBE decoding, encryption and
 * Diffie-Hellman values, plus verifyPkcs1, a wrapper that picks a hash selector from a certificate
 * and checks the native result. The library is loaded in the static initializer, so it is present
 * before any native method can run.
 */
package com.dalleria.mvaccine.crypto;

public final class KSNative {

    static {
        // This runs once when the class initializes; a failed load throws UnsatisfiedLinkError and
        // leaves the class unusable.
        System.loadLibrary(MacChecker.libraryName(""));
    }

    static native int nativePkcs1Sign(byte[] signature, byte[] mp, int size, byte[] key, int keySize, int signatureSize);

    static native int nativePkcs1SignOther(byte[] signature, byte[] mp, int size, byte[] key, int keySize, int signatureSize);

    static native int nativePkcs1SignOtherWithHash(byte[] signature, byte[] mp, int size, byte[] key, int keySize, int signatureSize);

    static native int nativePkcs1SignWithHash(byte[] signature, byte[] mp, int size, byte[] key, int keySize, int signatureSize);

    static native int nativePbeDecode(byte[] encoded, byte[] plain, int size, byte[] salt, int iv);

    static native int nativePkcs1Verify(byte[] plain, int plainLength, byte[] signature, int signatureLength, byte[] key, int keySize, int hash);

    static native int nativeEmeEncrypt(byte[] encoded, byte[] key, int keySize, byte[] seed, int seedSize);

    static native int nativeGetDHPubKey(byte[] dhPublicKey);

    static native int nativeGetDHK(byte[] dhk, byte[] encoded);

    public static int verifyPkcs1(byte[] plain, byte[] encoded, byte[] signature) throws Exception {
        CertificateInfo reader = new CertificateInfo(signature);
        // The certificate's signatureAlgorithm is mapped to the numeric hash selector passed to
        // the native verifier, falling back to 0.
        int hash = reader.signatureAlgorithm.equals("") ? 8 : reader.signatureAlgorithm.equals("") ? 9 : 0;

        // The encoded array goes in as the key, and each array is passed with its own length.
        int result = nativePkcs1Verify(plain, plain.length, signature, signature.length, encoded, encoded.length, hash);
        Logger.log(MacChecker.libraryName("") + result);
        // Negative native results become an exception; zero and positive values are returned
        // unchanged.
        if (result < 0) {
            throw new Exception(DhSessionCipher.errorText(""));
        }

        return result;
    }
}
