/*
 * Computes SHA-1 incrementally. Bytes are gathered four at a time into big-endian schedule words,
 * and each 16th word triggers the 80-step compression. finishInto appends padding and the bit
 * length, writes the 20-byte digest, and resets the object so it can be reused. The array form of
 * update first drains a partly filled word buffer, then feeds whole words straight from the input,
 * then buffers the tail. digest and updateInto are one-shot wrappers, and all state is per
 * instance with no synchronization.
 */
package com.dalleria.mvaccine.crypto;

public final class Sha1Digest {
    private static final int ROUND1_K = 1518500249;
    private static final int ROUND2_K = 1859775393;
    private static final int ROUND3_K = -1894007588;
    private static final int ROUND4_K = -899497514;
    private static final int DIGEST_LENGTH = 20;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private int[] messageSchedule;
    private byte[] buffer;
    private int bufferOffset;
    private int wordIndex;
    /**
     * Total bytes fed since the last reset; padMessage turns it into the bit length.
     */
    private long byteCount;

    public Sha1Digest() {
        this.messageSchedule = new int[80];
        this.buffer = new byte[4];
        this.bufferOffset = 0;
        this.reset();
    }

    public void update(byte value) {
        buffer[bufferOffset++] = value;
        if(bufferOffset == buffer.length) {
            this.processWord(buffer, 0);
            bufferOffset = 0;
        }

        ++byteCount;
    }

    private int rotateLeft(int value, int bits) {
        return value >>> 32 - bits | value << bits;
    }

    public void updateInto(byte[] out, byte[] input) {
        this.update(input, 0, input.length);
        this.finishInto(out, 0);
    }

    /**
     * wordIndex counts words in the current 16-word block, and filling the sixteenth runs the
     * compression.
     */
    protected void processWord(byte[] input, int offset) {
        int index = wordIndex;
        wordIndex = index + 1;
        messageSchedule[index] = (input[offset] & 0xFF) << 24 | (input[offset + 1] & 0xFF) << 16 | (input[offset + 2] & 0xFF) << 8 | input[offset + 3] & 0xFF;
        if(wordIndex == 16) {
            this.processBlock();
        }
    }

    private int choose(int x, int y, int z) {
        return x & y | ~x & z;
    }

    /**
     * If more than 14 words are already used, the current block is compressed first, so the 64-bit
     * length always fits in words 14 and 15 of a block. Example: 56 message bytes give 14 words,
     * and the 0x80 word makes 15, which forces an extra block.
     */
    protected void processLength(long bitLength) {
        if(wordIndex > 14) {
            this.processBlock();
        }

        messageSchedule[14] = ((int)(bitLength >>> 32));
        messageSchedule[15] = ((int)bitLength);
    }

    public void update(byte[] input, int offset, int length) {
        while(bufferOffset != 0 && length > 0) {
            this.update(input[offset]);
            --length;
            ++offset;
        }

        // The strict comparison sends a final run of exactly four bytes through the single-byte
        // path. Either way byteCount grows by one per byte.
        while(length > buffer.length) {
            this.processWord(input, offset);
            offset += buffer.length;
            length -= buffer.length;
            byteCount += buffer.length;
        }

        while(length > 0) {
            this.update(input[offset]);
            --length;
            ++offset;
        }
    }

    public int finishInto(byte[] out, int offset) {
        this.padMessage();
        this.writeBigEndian(h0, out, offset);
        this.writeBigEndian(h1, out, offset + 4);
        this.writeBigEndian(h2, out, offset + 8);
        this.writeBigEndian(h3, out, offset + 12);
        this.writeBigEndian(h4, out, offset + 16);
        this.reset();
        return 20;
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    public byte[] digest(byte[] input) {
        byte[] result = new byte[20];
        this.update(input, 0, input.length);
        this.finishInto(result, 0);
        return result;
    }

    private int majority(int x, int y, int z) {
        return x & y | x & z | y & z;
    }

    protected void processBlock() {
        int i;
        // Expands the 16 input words to 80 by XOR and a one-bit left rotation.
        for(i = 16; i <= 79; ++i) {
            messageSchedule[i] = rotateLeft(messageSchedule[i - 3] ^ messageSchedule[i - 8] ^ messageSchedule[i - 14] ^ messageSchedule[i - 16], 1);
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;
        for(i = 0; i <= 19; ++i) {
            int temp = rotateLeft(a, 5) + choose(b, c, d) + e + messageSchedule[i] + ROUND1_K;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        for(i = 20; i <= 39; ++i) {
            int temp = rotateLeft(a, 5) + parity(b, c, d) + e + messageSchedule[i] + ROUND2_K;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        for(i = 40; i <= 59; ++i) {
            int temp = rotateLeft(a, 5) + majority(b, c, d) + e + messageSchedule[i] + ROUND3_K;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        for(i = 60; i <= 79; ++i) {
            int temp = rotateLeft(a, 5) + parity(b, c, d) + e + messageSchedule[i] + ROUND4_K;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
        // Clearing the schedule matters because padMessage writes only up to a word boundary and
        // relies on the unwritten words before the length being zero.
        wordIndex = 0;
        for(i = 0; i < messageSchedule.length; ++i) {
            messageSchedule[i] = 0;
        }

    }

    public void reset() {
        this.byteCount = 0;
        this.bufferOffset = 0;
        int i;
        for(i = 0; i < buffer.length; ++i) {
            buffer[i] = 0;
        }

        // Standard SHA-1 initial chaining values.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wordIndex = 0;
        for(i = 0; i < messageSchedule.length; ++i) {
            messageSchedule[i] = 0;
        }

    }

    private void writeBigEndian(int value, byte[] out, int offset) {
        out[offset] = (((byte)(value >>> 24)));
        out[offset + 1] = (((byte)(value >>> 16)));
        out[offset + 2] = (((byte)(value >>> 8)));
        out[offset + 3] = (((byte)value));
    }

    /**
     * The bit length is taken before the 0x80 marker, so padding is not counted. Zeros then
     * complete the marker's word. Example: "abc" gives 24 bits, and 0x80 fills word 0.
     */
    public void padMessage() {
        long bitLength = byteCount << 3;
        this.update((byte)-128);
        while(bufferOffset != 0) {
            this.update(((byte)0));
        }

        this.processLength(bitLength);
        this.processBlock();
    }
}
