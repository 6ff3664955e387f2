package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class MultiPrecisionMathTest {
	final Random random = new Random(7);

	@Test
	public void modPowMatchesBigInteger() {
		for (int n : new int[] {16, 32, 64}) {
			for (int i = 0; i < 6; i++) {
				// moduli just under 2^(32n) make the Montgomery sum carry out of its top word
				BigInteger mod = BigInteger.ONE.shiftLeft(32 * n).subtract(new BigInteger(32 * n - 4, random)).setBit(0);
				BigInteger base = new BigInteger(32 * n - 1, random).mod(mod);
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
			BigInteger divisor = new BigInteger(16 * 32 - 1 - random.nextInt(30), random);
			BigInteger value = new BigInteger(32 * 32, random).mod(divisor.shiftLeft(16 * 32)).setBit(31);
			MultiPrecisionMath math = new MultiPrecisionMath();
			// the dividend needs one spare word for the normalizing shift
			math.divideKnuth(words(value, 33), 32, words(divisor, 16), 16);
			assertEquals(value.mod(divisor), CertificateInfoTest.words(java.util.Arrays.copyOf(math.remainderBuffer, 16)));
		}
	}

	@Test
	public void montgomeryMultiplyOfAShortOperand() {
		int n = 16;
		BigInteger mod = BigInteger.ONE.shiftLeft(32 * n).subtract(new BigInteger(32 * n - 2, random)).setBit(0);
		BigInteger r = BigInteger.ONE.shiftLeft(32 * n);
		for (int i = 0; i < 10; i++) {
			BigInteger x = new BigInteger(32 * 4, random);
			BigInteger y = new BigInteger(32 * n - 1, random).mod(mod);
			MultiPrecisionMath math = new MultiPrecisionMath();
			int t2 = math.negInverseWord(words(mod, n), n);
			int[] result = math.montgomeryMultiply(words(x, 4), words(y, n), words(mod, n), t2, n);
			assertEquals(x.multiply(y).multiply(r.modInverse(mod)).mod(mod), CertificateInfoTest.words(result));
		}
	}

	static int[] words(BigInteger value, int n) {
		int[] words = new int[n];
		for (int i = 0; i < n; i++) {
			words[i] = value.shiftRight(32 * i).intValue();
		}
		return words;
	}
}
