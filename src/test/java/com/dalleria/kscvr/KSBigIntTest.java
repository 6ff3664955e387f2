package com.dalleria.kscvr;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Random;
import org.junit.Test;

public class KSBigIntTest {
    /**
     * Little-endian 32-bit words, word 0 lowest; intValue keeps the low 32 bits. 0x1_00000002 with
     * n = 2 gives {2, 1}.
     */
    static int[] words(BigInteger v, int n) {
        int[] w = new int[n];
        for (int i = 0; i < n; i++) w[i] = v.shiftRight(32 * i).intValue();
        return w;
    }

    static BigInteger big(int[] w, int n) {
        BigInteger v = BigInteger.ZERO;
        // The mask reads each word unsigned; without it a word with the top bit set would
        // sign-extend and set every higher bit.
        for (int i = n - 1; i >= 0; i--) v = v.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xFFFFFFFFL));
        return v;
    }

    @Test
    public void divAndModReductionMatchBigIntegerWhenTheTopWordIsAtLeastTheDivisors() {
        Random rnd = new Random(2);
        BigInteger[][] cases = {
            // shift 0; then shift 1, where the word shifted out at the top is zero
            { new BigInteger("ffffffffffffffffffffffff", 16), new BigInteger("8000000000000001", 16) },
            { new BigInteger("7fffffffffffffffffffffff", 16), new BigInteger("4000000000000001", 16) },
            { new BigInteger(640, rnd), new BigInteger(200, rnd).setBit(199) },
        };
        for (BigInteger[] c : cases) {
            // Rounds up to whole words: 200 bits gives (200 + 31) / 32 = 7.
            int bw = (c[1].bitLength() + 31) / 32;
            KSBigInt k = new KSBigInt();
            int[] x = words(c[0], (c[0].bitLength() + 31) / 32);
            // div returns the quotient and leaves the remainder in the first bw words of
            // mMultConst.
            int[] q = k.div(x, words(c[1], bw));
            assertEquals(c[0].divide(c[1]), big(q, q.length));
            assertEquals(c[0].mod(c[1]), big(k.mMultConst, bw));
            // modReduction divides the same way and leaves its operand as it was
            int[] r = new KSBigInt().modReduction(x, words(c[1], bw));
            assertEquals(c[0].mod(c[1]), big(r, r.length));
            // x also went through div, so this shows neither call writes into its operand.
            assertEquals(c[0], big(x, x.length));
        }
    }

    @Test
    public void modExpMatchesBigIntegerAt1024And2048Bits() {
        Random rnd = new Random(1);
        // 1024 repeats so one seed yields several cases.
        for (int bits : new int[] { 1024, 1024, 1024, 1024, 2048 }) {
            // The top bit keeps n at exactly bits / 32 words; bit 0 makes it odd.
            BigInteger n = new BigInteger(bits, rnd).setBit(bits - 1).setBit(0);
            BigInteger x = new BigInteger(bits, rnd).mod(n), e = new BigInteger(bits, rnd);
            int[] r = new KSBigInt().modExp(words(x, bits / 32), words(e, bits / 32), words(n, bits / 32));
            assertEquals(x.modPow(e, n), big(r, r.length));
        }
    }

    @Test
    public void modExpUnder16WordsAndWindowedWithAShortExponent() {
        Random rnd = new Random(3);
        // a 512-bit key's CRT prime is 8 words
        BigInteger p = new BigInteger(256, rnd).setBit(255).setBit(0), x = new BigInteger(255, rnd), e = new BigInteger(256, rnd);
        int[] r = new KSBigInt().modExp(words(x, 8), words(e, 8), words(p, 8));
        assertEquals(x.modPow(e, p), big(r, r.length));
        // the exponent's one word in a longer array
        BigInteger n = new BigInteger(1024, rnd).setBit(1023).setBit(0), f4 = BigInteger.valueOf(65537);
        // f4 sits in a 33-word array with length 1, so only its first word may be read.
        r = new KSBigInt().modExpWindowMont(words(x, 32), 32, words(f4, 33), 1, words(n, 32), 32);
        assertEquals(x.modPow(f4, n), big(r, r.length));
    }
}
