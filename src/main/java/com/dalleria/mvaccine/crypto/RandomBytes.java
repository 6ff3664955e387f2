/*
 * Produces pseudo-random byte strings one 20-byte block at a time: each block is the SHA-1 of the
 * counter, written as four hex characters, six fixed bytes and the per-instance keyBytes. generate
 * calls generateBlock once per block and copies only as much of the last block as it needs. The
 * counter is not reset between calls, so later calls continue the same sequence.
 */
package com.dalleria.mvaccine.crypto;

/** counter 값과 keyBytes를 SHA-1로 해시하여 20바이트 블록 단위로 바이트열을 생성한다. */
public final class RandomBytes {
  public int blockSize = 20;

  public byte[] keyBytes = new byte[20];

  {
    // a fresh secret per generator, so no two generators give the same bytes
    new java.security.SecureRandom().nextBytes(this.keyBytes);
  }

  public byte[] hashBlock = new byte[20];

  public short counter;

  void generateBlock() {
    byte[] plain = new byte[10];
    // The counter is read and then incremented, so each block hashes a new value. For example,
    // 0x1A2F becomes the characters "1A2F"; adding 48 gives digits and adding 55 gives A–F.
    short num = counter++;
    plain[0] = (byte) (num >> 12 & 0xF);
    plain[1] = (byte) (num >> 8 & 0xF);
    plain[2] = (byte) (num >> 4 & 0xF);
    plain[3] = (byte) (num & 0xF);
    plain[0] = (byte) (plain[0] + ((plain[0] < 10) ? 48 : 55));
    plain[1] = (byte) (plain[1] + ((plain[1] < 10) ? 48 : 55));
    plain[2] = (byte) (plain[2] + ((plain[2] < 10) ? 48 : 55));
    plain[3] = (byte) (plain[3] + ((plain[3] < 10) ? 48 : 55));
    plain[4] = 14;
    plain[5] = 2;
    plain[6] = 5;
    plain[7] = 10;
    plain[8] = 12;
    plain[9] = 13;
    Sha1Digest sha1 = new Sha1Digest();
    sha1.update(plain, 0, plain.length);
    sha1.update(this.keyBytes, 0, this.keyBytes.length);
    sha1.finishInto(this.hashBlock, 0);
  }

  public byte[] generate(int length) {
    // While this static flag is set, every instance returns only '0' characters.
    if (useZeroFill) {
      byte[] result = new byte[length];
      for (int i = 0; i < length; ++i) {
        result[i] = 48;
      }
      return result;
    }
    byte[] result = new byte[length];
    int offset = 0;
    int remaining = length;
    // Using a strict > keeps the last block for the tail copy. For length 40, the loop runs once
    // and the tail copies the full 20 bytes. Length 0 returns an empty array and leaves the
    // counter unchanged.
    while (remaining > this.blockSize) {
      generateBlock();
      System.arraycopy(this.hashBlock, 0, result, offset, this.blockSize);
      offset += this.blockSize;
      remaining -= this.blockSize;
    }
    if (remaining > 0) {
      generateBlock();
      System.arraycopy(this.hashBlock, 0, result, offset, remaining);
    }
    return result;
  }

  public RandomBytes() {
    this.counter = 0;
  }

  public RandomBytes(short seed) {
    this.counter = seed;
  }

  public static boolean useZeroFill = false;
}
