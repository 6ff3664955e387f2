package com.dalleria.mvaccine.crypto;

/** DH 공유키로부터 대칭키를 유도하고 암·복호화를 수행한다. */
public final class DhSessionCipher {
  public byte[] sharedKey = new byte[128];
  public byte[] aesKey = new byte[16];
  public byte[] aesIv = new byte[16];
  public byte[] macKey = new byte[20];

  /**
   * DH 공유키로부터 SHA-1 반복으로 키 자료를 유도하여 aesKey/aesIv/macKey에 나눠 저장한다.
   */
  private void deriveKeys() {
    Sha1Digest sha1 = new Sha1Digest();
    byte[] h1 = sha1.digest(sharedKey);
    byte[] h2 = sha1.digest(h1);
    byte[] h3 = sha1.digest(h2);
    byte[] concat = new byte[60];
    System.arraycopy(h1, 0, concat, 0, 20);
    System.arraycopy(h2, 0, concat, 20, 20);
    System.arraycopy(h3, 0, concat, 40, 20);
    System.arraycopy(concat, 0, aesKey, 0, 16);
    System.arraycopy(concat, 16, aesIv, 0, 16);
    System.arraycopy(concat, 32, macKey, 0, 20);
  }

  /**
   * PKCS#7 패딩을 추가한 뒤 대칭키로 암호화한다.
   *
   * @return 암호문, 예외 발생 시 {@code null}
   */
  public byte[] encrypt(byte[] data) {
    int padLen = 16 - data.length % 16;
    byte[] padded = new byte[data.length + padLen];
    System.arraycopy(data, 0, padded, 0, data.length);
    for (int i = 0; i < padLen; ++i) {
      padded[data.length + i] = (byte) padLen;
    }
    try {
      AesCbc aes = new AesCbc();
      return aes.encrypt(padded, aesIv, aesKey);
    } catch (Exception e) {
      Logger.log(e.toString());
    }
    return null;
  }

  /**
   * 대칭키로 복호화한 뒤 PKCS#7 패딩을 제거한다.
   *
   * @return 평문
   */
  public byte[] decrypt(byte[] data) {
    byte[] result = null;
    try {
      AesCbc aes = new AesCbc();
      byte[] plain = aes.decrypt(data, aesIv, aesKey);
      byte padLen = plain[plain.length - 1];
      if (padLen > 16) {
        Logger.log(CipherString.unscramble(""));
      }
      result = new byte[plain.length - padLen];
      System.arraycopy(plain, 0, result, 0, plain.length - padLen);
      return result;
    } catch (Exception e) {
      Logger.log(e.toString());
    }
    return result;
  }

  public byte[] getDhPubKey() {
    byte[] pubKey = new byte[128];
    KSNative.nativeGetDHPubKey(pubKey);
    return pubKey;
  }

  public byte[] computeSharedKey(byte[] peerPubKey) {
    KSNative.nativeGetDHK(sharedKey, peerPubKey);
    deriveKeys();
    return sharedKey;
  }

  public static String decode(String s) {
    return s;
  }

  public static String decodeString(String s) {
    return s;
  }

  public static String text(String s) {
    return s;
  }

  public static String errorText(String s) {
    return s;
  }

  /**
   * XOR 난독화된 문자열을 원본으로 되돌린다.
   * 끝에서부터 문자를 번갈아 0x3B, 0x0F와 XOR하여 복호화한다.
   *
   * @param s 난독화된 입력 문자열
   * @return 복원된 원본 문자열
   */
  public static String unscramble(String s) {
    int len = s.length();
    char[] out = new char[len];
    int i = len - 1;
    while (i >= 0) {
      char c1 = s.charAt(i);
      int j = i - 1;
      out[i] = (char) (c1 ^ 0x3B);
      if (j < 0) {
        break;
      }
      char c2 = s.charAt(j);
      i = j - 1;
      out[j] = (char) (c2 ^ 0x0F);
    }
    return new String(out);
  }
}
