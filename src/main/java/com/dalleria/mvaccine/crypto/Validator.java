/*
 * Adds password screening and a password change on top of the inherited envelope handling.
 * validateAndStore first screens the new password bytes through validateData. It then reads the
 * file, decrypts it with the current password, re-encrypts the payload under the new bytes with
 * buildEnvelope and writes it back. The other public methods only attempt an unwrap and report a
 * code, or cache the result for requireResult. All of them share the inherited parse state, so
 * each call overwrites salt, rounds and mode.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class Validator extends BaseCodec {

	static final String emptyPrefix = "";
	static final String emptySuffix = "";
	SignedBlob lastResult;
	/**
	 * Read once from the system properties when the class is initialized.
	 */
	static final String systemValue = System.getProperties().getProperty(CipherString.decode(""));
	SignedBlob cachedResult = null;

	// Returns a negative code for the first weakness found in the data, 1 if none
	private int validateData(byte[] data, int length) {
		// The order decides which code comes back: "aaaa" gives -401, "1234" passes the first test
		// and gives -402, and "aabb" gives -403.
		int result = checkAllSame(data, length);
		if (result < 0) {
			return -401;
		}
		result = checkMonotonic(data, length);
		if (result < 0) {
			return -402;
		}
		result = checkPairs(data, length);
		if (result < 0) {
			return -403;
		}
		result = checkCharacterClasses(data, length);
		if (result < 0) {
			return -404;
		}
		result = checkRepeatedDigits(data, length);
		if (result < 0) {
			return -405;
		}
		return 1;
	}

	private int checkMonotonic(byte[] data, int length) {
		int result = checkAscending(data, length);
		if (result < 0) {
			return -1;
		}
		result = checkDescending(data, length);
		if (result < 0) {
			return -1;
		}
		return 1;
	}

	private int checkAllSame(byte[] data, int length) {
		// With length 0 or 1 the loop never runs and -1 is returned; an empty array throws at
		// data[0].
		byte first = data[0];
		for (int i = 1; i < length; i++) {
			if (data[i] != first) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 unless every counted byte is an ASCII digit or letter.
	 */
	private int checkCountsSumToLength(byte[] data, int length) {
		int digits = countDigits(data, length);
		int uppercase = countUppercase(data, length);
		int lowercase = countLowercase(data, length);
		int total = digits + uppercase + lowercase;
		if (total != length) {
			return -1;
		}
		return 1;
	}

	private byte[] decryptEnvelope(byte[] data, byte[] password, byte[] header) throws CryptoException, IOException {
		SignedBlob result = unwrap(data, password);
		if (result == null) {
			return null;
		}
		// The header bytes fill the password position, so the new envelope is encrypted under them
		// and carries the old payload and digest.
		return buildEnvelope(result.getPayload(), header, result.getDigest());
	}

	public byte[] unwrapAndCache(byte[] data, byte[] password) throws CryptoException {
		SignedBlob result = unwrap(data, password);
		if (result == null) {
			return null;
		}
		// Only a successful unwrap replaces the cache; a failure leaves any earlier result in
		// place.
		cachedResult = result;
		return result.getPayload();
	}

	public SignedBlob requireResult() throws CryptoException {
		if (cachedResult == null) {
			throw new CryptoException(CipherString.decode(""));
		}
		return cachedResult;
	}

	public byte[] unwrapPassword(byte[] data, String password) throws CryptoException {
		// getBytes uses the platform default charset.
		return unwrapAndCache(data, password.getBytes());
	}

	public int checkPassword(byte[] data, String password) throws CryptoException {
		SignedBlob result = unwrap(data, password.getBytes());
		if (result == null) {
			return -102;
		}
		return 0;
	}

	private int countDigits(byte[] data, int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			byte b = data[i];
			if (b >= 48 && b <= 57) {
				count++;
			}
		}
		return count;
	}

	private int countUppercase(byte[] data, int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			byte b = data[i];
			if (b >= 65 && b <= 90) {
				count++;
			}
		}
		return count;
	}

	private int countLowercase(byte[] data, int length) {
		int count = 0;
		for (int i = 0; i < length; i++) {
			byte b = data[i];
			if (b >= 97 && b <= 122) {
				count++;
			}
		}
		return count;
	}

	private int checkAscending(byte[] data, int length) {
		for (int i = 1; i < length; i++) {
			byte b = data[i];
			// A '9' followed by '0' counts as a step, so "7890" is ascending and returns -1.
			if (b == 48 && data[i - 1] == 57) {
				continue;
			}
			if (b != data[i - 1] + 1) {
				return 1;
			}
		}
		return -1;
	}

	private int checkDescending(byte[] data, int length) {
		for (int i = 1; i < length; i++) {
			byte b = data[i];
			// The mirror wrap, a '0' followed by '9', makes "1098" descending.
			if (b == 57 && data[i - 1] == 48) {
				continue;
			}
			if (b != data[i - 1] - 1) {
				return 1;
			}
		}
		return -1;
	}

	// -1 when the data is made only of pairs of equal bytes
	private int checkPairs(byte[] data, int length) {
		// An odd length can never be all pairs. "aabbcc" returns -1 and "aabbc" returns 1.
		if (length % 2 != 0) {
			return 1;
		}
		for (int i = 0; i < length; i += 2) {
			if (data[i] != data[i + 1]) {
				return 1;
			}
		}
		return -1;
	}

	private int checkCharacterClasses(byte[] data, int length) {
		int digits = countDigits(data, length);
		int uppercase = countUppercase(data, length);
		int lowercase = countLowercase(data, length);

		// Missing digits give -1 and missing letters give -2; validateData maps both to -404.
		// Bytes are signed, so values above 127 fall into no class.
		if (digits == 0) {
			return -1;
		}
		if (uppercase == 0 && lowercase == 0) {
			return -2;
		}
		return 1;
	}

	public int validateAndStore(String filename, byte[] password, byte[] header) throws CryptoException, IOException {
		// The new password is screened before the file is read, so a rejected password leaves the
		// file untouched.
		int validationResult = validateData(header, header.length);
		if (validationResult < 0) {
			return validationResult;
		}

		// A fixed suffix is appended to the name before reading; checkFile builds the same path.
		filename = new StringBuilder().insert(0, filename).append(RsaKeyParser.decode("")).toString();

		byte[] fileData = FileUtils.readFile(filename);
		Logger.log(CipherString.decode(""), fileData);

		byte[] result = decryptEnvelope(fileData, password, header);
		if (result != null) {
			Logger.log(new StringBuilder().insert(0, RsaKeyParser.decode("")).append(filename).append(CipherString.decode("")).toString());
			FileUtils.writeBytes(filename, result, false);
			return 0;
		}

		Logger.log(RsaKeyParser.decode(""));
		return -102;
	}

	public int checkFile(String filename, byte[] password) throws CryptoException, IOException {
		filename = new StringBuilder().insert(0, filename).append(RsaKeyParser.decode("")).toString();

		byte[] fileData = FileUtils.readFile(filename);
		SignedBlob result = unwrap(fileData, password);
		if (result == null) {
			return -102;
		}
		return 0;
	}

	private int checkRepeatedDigits(byte[] data, int length) {
		int repeatCount = 0;
		Logger.log(new StringBuilder().insert(0, RsaKeyParser.decode("")).append(data.length).append(CipherString.decode("")).append(length)
				.append(RsaKeyParser.decode("")).toString());
		// Counts adjacent equal digits, with overlapping pairs: "1112" has two and passes, while
		// "11112" has three and returns -1.
		for (int i = 0; i < length - 1; i++) {
			byte current = data[i];
			if (current >= 48 && current <= 57) {
				byte next = data[i + 1];
				if (next >= 48 && next <= 57 && current == next) {
					repeatCount++;
				}
			}
		}
		if (repeatCount > 2) {
			return -1;
		}
		return 1;
	}

	public Validator() {
	}
}
