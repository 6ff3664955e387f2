/*
 * Checks the multi-word arithmetic against java.math.BigInteger on random operands. Numbers are
 * passed as int arrays of 32-bit words, least significant first, together with their word counts.
 * words converts a BigInteger into that form, and the results are converted back for comparison.
 * The fixed seed makes every run test the same operands.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class MultiPrecisionMathTest {
	final Random random = new Random(7);

	@Test
	public void modPowMatchesBigInteger() {
		// 8 words: the modulus of a 512-bit key's CRT prime
		for (int n : new int[] {8, 16, 32, 64}) {
			for (int i = 0; i < 6; i++) {
				// moduli just under 2^(32n) make the Montgomery sum carry out of its top word
				BigInteger mod = BigInteger.ONE.shiftLeft(32 * n).subtract(new BigInteger(32 * n - 4, random)).setBit(0);
				BigInteger base = new BigInteger(32 * n - 1, random).mod(mod);
				// Exponents grow by 90 bits per round, from 40 to 490 bits, and the word count
				// follows the actual bit length: a 130-bit exponent takes (130+31)/32 = 5 words.
				BigInteger exp = new BigInteger(40 + 90 * i, random);
				int[] result = new MultiPrecisionMath().modPow(words(base, n), n, words(exp, (exp.bitLength() + 31) / 32),
						(exp.bitLength() + 31) / 32, words(mod, n), n);
				assertEquals(base.modPow(exp, mod), CertificateInfoTest.words(result));
			}
		}
	}

	@Test
	public void reducesByADivisorThatNeedsNormalizing() {
		for (int i = 0; i < 20; i++) {
			// Divisors of 482 to 511 bits leave the top bit of their sixteenth word clear, so the
			// division has to shift them left first.
			BigInteger divisor = new BigInteger(16 * 32 - 1 - random.nextInt(30), random);
			// Keeping the value below divisor·2^512 keeps the quotient within 16 words; setting
			// bit 31 changes only the low word and cannot push the value over that bound.
			BigInteger value = new BigInteger(32 * 32, random).mod(divisor.shiftLeft(16 * 32)).setBit(31);
			MultiPrecisionMath math = new MultiPrecisionMath();
			// the dividend needs one spare word for the normalizing shift
			math.divideKnuth(words(value, 33), 32, words(divisor, 16), 16);
			assertEquals(value.mod(divisor), CertificateInfoTest.words(java.util.Arrays.copyOf(math.remainderBuffer, 16)));
		}
	}

	@Test
	public void modPowWindowedMatchesBigInteger() {
		int n = 16;
		for (int i = 0; i < 4; i++) {
			// Setting the top bit and bit 0 gives an odd 512-bit modulus, so the 511-bit base is
			// already below it.
			BigInteger mod = new BigInteger(32 * n, random).setBit(32 * n - 1).setBit(0);
			BigInteger base = new BigInteger(32 * n - 1, random);
			// 17 bits (65537) and a full exponent take the 4-bit and the 5-bit window
			BigInteger exp = i == 0 ? BigInteger.valueOf(65537) : new BigInteger(32 * n, random);
			int expLen = (exp.bitLength() + 31) / 32;
			int[] result = new MultiPrecisionMath().modPowWindowed(words(base, n), n, words(exp, expLen), expLen, words(mod, n), n);
			assertEquals(base.modPow(exp, mod), CertificateInfoTest.words(result));
		}
	}

	@Test
	public void fullLengthForms() {
		MultiPrecisionMath math = new MultiPrecisionMath();
		// x is 8·2^96 − 1 and y is 3·2^32 + 5; y's top word, 3, has its high bit clear.
		int[] x = {-1, -1, -1, 7};
		int[] y = {5, 3};
		BigInteger bx = CertificateInfoTest.words(x), by = CertificateInfoTest.words(y);
		assertEquals(bx.multiply(by), CertificateInfoTest.words(math.multiplyFull(x, y)));
		assertEquals(bx.add(by), CertificateInfoTest.words(java.util.Arrays.copyOf(math.sumBuffer, math.addFull(x, y))));
		// a divisor that needs normalizing, and one whose first quotient digit passes a word
		assertEquals(bx.mod(by), CertificateInfoTest.words(math.reduceFull(x, y)));
		int[] z = {-1, -1, -1};
		// d is 2^63 + 1, so its top word already has the high bit set.
		int[] d = {1, 0x80000000};
		assertEquals(CertificateInfoTest.words(z).mod(CertificateInfoTest.words(d)), CertificateInfoTest.words(math.reduceFull(z, d)));
	}

	@Test
	public void montgomeryMultiplyOfAShortOperand() {
		int n = 16;
		BigInteger mod = BigInteger.ONE.shiftLeft(32 * n).subtract(new BigInteger(32 * n - 2, random)).setBit(0);
		BigInteger r = BigInteger.ONE.shiftLeft(32 * n);
		for (int i = 0; i < 10; i++) {
			// The expected value is x·y·R⁻¹ mod m with R = 2^512, which the assertion below
			// computes with BigInteger.
			BigInteger x = new BigInteger(32 * 4, random);
			BigInteger y = new BigInteger(32 * n - 1, random).mod(mod);
			MultiPrecisionMath math = new MultiPrecisionMath();
			// t2 is computed from the modulus alone and passed unchanged into montgomeryMultiply.
			int t2 = math.negInverseWord(words(mod, n), n);
			int[] result = math.montgomeryMultiply(words(x, 4), words(y, n), words(mod, n), t2, n);
			assertEquals(x.multiply(y).multiply(r.modInverse(mod)).mod(mod), CertificateInfoTest.words(result));
		}
	}

	/**
	 * Splits value into n little-endian words, where word i holds bits 32i to 32i+31; for example,
	 * 2^32 + 5 with n = 2 gives {5, 1}. Bits above word n−1 are dropped.
	 */
	static int[] words(BigInteger value, int n) {
		int[] words = new int[n];
		for (int i = 0; i < n; i++) {
			words[i] = value.shiftRight(32 * i).intValue();
		}
		return words;
	}
}
