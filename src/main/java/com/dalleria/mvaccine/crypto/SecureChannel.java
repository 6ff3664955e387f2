/*
 * Runs the client side of a record-based channel. parseResponse reads the peer's opening message
 * and stores its session id, header bytes and, when its 20-byte digest matches the SHA-1 of the
 * local key material, an RSA-decrypted mask key; processMessage then answers with either a resume
 * request or a handshake. buildHandshake derives the MAC keys, AES keys and IVs for the session
 * from that mask key. encryptRecord and decryptRecord then protect data with sequence numbers,
 * padding, AES-CBC and HMAC-SHA1. Key material, its digest and the private-key parameters are
 * static and loaded once by initialize; session fields belong to each instance and must be filled
 * by parseResponse and then buildHandshake before records are used.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class SecureChannel
{
	static final String firstSuffix = "";

	static final String secondSuffix = "";

	/**
	 * Read once at class load and placed between the path prefix and each suffix in the
	 * two-argument constructor.
	 */
	static final String systemProperty = System.getProperties().getProperty(StringDecoder.decode(""));

	/**
	 * Once true, initialize returns at once, so the key files are loaded once per class and later
	 * instances reuse them whatever paths they pass.
	 */
	public static boolean initialized = false;

	/**
	 * Length of the nonce made in buildHandshake; it is written as a single length byte before the
	 * nonce, and being static it is shared by every instance.
	 */
	public static int blockSize = 20;

	/**
	 * Raw bytes of the first file: sent as-is in the resume request, hashed into derivedKey and
	 * parsed as a certificate by wrapKey.
	 */
	private static byte[] keyMaterial = null;

	/**
	 * SHA-1 of keyMaterial, compared with the 20 digest bytes of the peer message to choose
	 * between a handshake and a resume request.
	 */
	private static byte[] derivedKey;

	/**
	 * Private-key parameters from the unwrapped second file, used to RSA-decrypt the mask key.
	 */
	private static KeyParams keyStore;

	static
	{
		derivedKey = null;
		keyStore = null;
	}

	byte[] sessionId;
	/**
	 * RSA-decrypted from the peer message; it keys the HMAC that seeds the key schedule.
	 */
	byte[] maskKey = null;
	byte[] clientNonce;
	byte[] header;
	byte[] buffer = null;
	/**
	 * Slices of the key block built in buildHandshake: receiveMacKey checks incoming records,
	 * while integrityKey signs outgoing records and the handshake.
	 */
	byte[] receiveMacKey = null;
	byte[] integrityKey = null;
	byte[] decryptKey = null;
	byte[] encryptKey = null;
	byte[] decryptIv = null;
	byte[] encryptIv = null;

	/**
	 * Highest sequence number accepted so far; each incoming record must exceed it, and
	 * buildHandshake resets it to zero.
	 */
	int lastReceivedSeq = 0;

	/**
	 * Raised before each outgoing record, so the first record after a handshake carries 1.
	 */
	int sendSeq = 0;

	public MacChecker comparator = new MacChecker();

	/**
	 * A result of -100 means the digest did not match; any other return means maskKey was set, so
	 * a full handshake is built from the same input bytes.
	 */
	public byte[] processMessage(byte[] bytes) throws IOException, CryptoException
	{
		int result = parseResponse(bytes);

		byte[] response = result == -100 ? buildResumeRequest() : buildHandshake(bytes);

		return response;
	}

	/**
	 * Both file paths share the prefix and the property value and differ only by suffix.
	 */
	public SecureChannel(String pathPrefix, String keyStoreTypeProperty) throws IOException, CryptoException
	{
		String postfix = systemProperty;

		initialize(pathPrefix + postfix + firstSuffix, pathPrefix + postfix + secondSuffix, keyStoreTypeProperty);
	}

	public String processText(String inputText) throws IOException, CryptoException
	{
		byte[] decoded = Base64Codec.decode(inputText);

		return new String(Base64Codec.encode(processMessage(decoded)));
	}

	public SecureChannel(String maskKeyInfo, String keyStoreInfo, String keyStoreTypeProperty) throws IOException, CryptoException
	{
		initialize(maskKeyInfo, keyStoreInfo, keyStoreTypeProperty);
	}

	/**
	 * keyMaterial is assigned before the store is checked, but the flag is set only last, so if
	 * unwrapping returns null the CryptoException leaves initialized false and a later call reads
	 * both files again.
	 */
	public void initialize(String maskKeyInfo, String keyStoreInfo, String keyStoreTypeProperty) throws IOException, CryptoException
	{
		if (initialized)
		{
			return;
		}

		keyMaterial = FileUtils.readFile(maskKeyInfo);

		byte[] keyStoreData = FileUtils.readFile(keyStoreInfo);

		Validator verifier = new Validator();
		byte[] verified = verifier.unwrapPassword(keyStoreData, keyStoreTypeProperty);

		if (verified == null)
		{
			throw new CryptoException(CryptoException.decode(""));
		}

		setKeyStore(verified);

		derivedKey = sha1(keyMaterial);

		initialized = true;
	}

	public void setKeyStore(byte[] param) throws CryptoException
	{
		keyStore = new KeyParams(param);
	}

	public byte[] hmac(byte[] key, byte[] data)
	{
		// A new HmacSha1 per call, so no MAC state carries over between calls.
		HmacSha1 hmac = new HmacSha1(key);
		hmac.update(data);

		return hmac.doFinal();
	}

	public byte[] sha1(byte[] data)
	{
		Sha1Digest digest = new Sha1Digest();
		// 20 bytes is the SHA-1 digest size.
		byte[] result = new byte[20];
		digest.update(data, 0, data.length);
		digest.finishInto(result, 0);

		return result;
	}

	/**
	 * Encrypts maskKey under the public key parsed from keyMaterial, so it works only after
	 * parseResponse has set maskKey.
	 */
	public byte[] wrapKey() throws CryptoException
	{
		CertificateInfo reader = new CertificateInfo(keyMaterial);
		RsaKeyParser publicKey = reader.createKey();

		RsaCipher unwrapper = new RsaCipher();

		return unwrapper.encryptPublic(publicKey, this.maskKey);
	}

	/**
	 * Chained HMAC expansion: A1 = HMAC(key, data), each output block is HMAC(key, A(i) then
	 * data), and A(i+1) = HMAC(key, A(i)). For length 104, pad is 16, so 120 bytes come from six
	 * rounds.
	 */
	public byte[] expandKey(int length, byte[] keyA, byte[] data)
	{
		byte[] block = hmac(keyA, data);

		// Round the output length up to a multiple of the 20-byte HMAC size
		int pad = 20 - length % 20;
		// For a length of 40, 40 % 20 is 0 and pad is 20; resetting it to 0 stops an exact
		// multiple from getting an extra block.
		if (pad == 20)
		{
			pad = 0;
		}

		int totalLength = length + pad;

		byte[] result = new byte[totalLength];
		// First 20 bytes hold the current chain value A(i), followed by the seed data.
		byte[] buffer = new byte[data.length + 20];

		int offset = 0;

		do
		{
			System.arraycopy(block, 0, buffer, 0, 20);
			System.arraycopy(data, 0, buffer, 20, data.length);

			byte[] current = hmac(keyA, buffer);

			System.arraycopy(current, 0, result, offset, 20);

			offset += 20;
			if (totalLength <= offset)
			{
				break;
			}

			block = hmac(keyA, block);
		}

		while (true);

		return result;
	}

	/**
	 * Needs sessionId, header and maskKey from a parseResponse call that returned 1. The body
	 * holds type 2, a 0 byte, the session id with its length, a new nonce with its length, the 3
	 * header bytes, 20 random bytes and a 20-byte MAC. With a 32-byte id and a blockSize of 20
	 * that is 99 bytes, well within 200.
	 */
	public byte[] buildHandshake(byte[] inputData) throws IOException, CryptoException
	{
		byte[] buffer = new byte[200];

		buffer[0] = 2;

		buffer[1] = 0;

		buffer[2] = (byte) sessionId.length;

		System.arraycopy(sessionId, 0, buffer, 3, sessionId.length);

		int pos = 3 + sessionId.length;

		RandomBytes random = new RandomBytes();

		clientNonce = random.generate(blockSize);

		buffer[pos++] = (byte) blockSize;

		System.arraycopy(clientNonce, 0, buffer, pos, blockSize);
		pos += blockSize;
		System.arraycopy(header, 0, buffer, pos, 3);

		pos += 3;

		byte[] randomData = random.generate(20);

		System.arraycopy(randomData, 0, buffer, pos, 20);

		pos += 20;

		// Layout is id length, session id, nonce length, nonce, then the 20 random bytes.
		byte[] scheduleInput = new byte[sessionId.length + 2 + clientNonce.length + 20];

		int idx = 0;

		scheduleInput[idx++] = (byte) sessionId.length;

		System.arraycopy(sessionId, 0, scheduleInput, idx, sessionId.length);

		idx = idx + sessionId.length;
		scheduleInput[idx++] = (byte) clientNonce.length;

		System.arraycopy(clientNonce, 0, scheduleInput, idx, clientNonce.length);

		idx += clientNonce.length;

		System.arraycopy(randomData, 0, scheduleInput, idx, 20);

		// HMAC under the mask key becomes the expansion key, so the key block depends on both the
		// unwrapped mask key and the fresh random data.
		byte[] mac = hmac(maskKey, scheduleInput);

		// 104 = 20 + 20 + 16 + 16 + 16 + 16, exactly the six slices below.
		byte[] keySchedule = expandKey(104, mac, scheduleInput);

		// Split the key block into MAC keys, encryption keys and IVs
		receiveMacKey = new byte[20];
		integrityKey = new byte[20];
		decryptKey = new byte[16];
		encryptKey = new byte[16];
		decryptIv = new byte[16];
		encryptIv = new byte[16];

		System.arraycopy(keySchedule, 0, receiveMacKey, 0, 20);
		System.arraycopy(keySchedule, 20, integrityKey, 0, 20);
		System.arraycopy(keySchedule, 40, decryptKey, 0, 16);
		System.arraycopy(keySchedule, 56, encryptKey, 0, 16);
		System.arraycopy(keySchedule, 72, decryptIv, 0, 16);
		System.arraycopy(keySchedule, 88, encryptIv, 0, 16);

		// New keys restart both counters, so sequence numbers begin again at 1.
		lastReceivedSeq = 0;
		sendSeq = 0;

		// Transcript is the peer message after its 5-byte header, then this body before its MAC;
		// its SHA-1, signed under integrityKey, is appended as the final 20 bytes.
		byte[] macInput = new byte[inputData.length - 5 + pos];

		System.arraycopy(inputData, 5, macInput, 0, inputData.length - 5);
		System.arraycopy(buffer, 0, macInput, inputData.length - 5, pos);

		byte[] macData = sha1(macInput);

		byte[] macResult = hmac(integrityKey, macData);

		System.arraycopy(macResult, 0, buffer, pos, 20);

		pos += 20;

		// 5-byte header: 2, 2, 0, then the big-endian 16-bit body length.
		byte[] output = new byte[pos + 5];
		output[0] = 2;
		output[1] = 2;
		output[2] = 0;
		output[3] = (byte) (pos >> 8 & 255);
		output[4] = (byte) (pos & 255);

		System.arraycopy(buffer, 0, output, 5, pos);

		return output;
	}

	/**
	 * Layout: 5-byte header (10, 2, 0, length), session id with a one-byte length, a byte 1, then
	 * the key material with a two-byte length. With a 16-byte id and 300 bytes of key material the
	 * buffer is 325 bytes and the length field holds 320.
	 */
	private byte[] buildResumeRequest()
	{
		byte[] buffer = new byte[9 + sessionId.length + keyMaterial.length];

		// Session id length
		buffer[5] = (byte) sessionId.length;

		// Session id
		System.arraycopy(sessionId, 0, buffer, 6, sessionId.length);

		int pos = 6 + sessionId.length;

		buffer[pos++] = 1;

		// Key material length and bytes
		buffer[pos++] = (byte) (keyMaterial.length >> 8 & 255);

		buffer[pos++] = (byte) (keyMaterial.length & 255);

		System.arraycopy(keyMaterial, 0, buffer, pos, keyMaterial.length);

		buffer[0] = 10;

		buffer[1] = 2;

		buffer[2] = 0;

		pos += keyMaterial.length;

		// pos now equals the total size, and the length field leaves out the 5 header bytes.
		buffer[3] = (byte) (pos - 5 >>> 8 & 255);

		buffer[4] = (byte) ((pos - 5) & 255);

		return buffer;
	}

	/**
	 * Checks in order: byte 0 is 1, byte 1 is 2, the length in bytes 3-4 lies in 1..1024, byte 5
	 * is 2, and the id length at byte 7 is at most 32. After the id come a byte that must be 1,
	 * the fixed bytes 1, 33, 0, a 20-byte digest, and an RSA-encrypted mask key with a one-byte
	 * length. Bytes 2 and 6 are not checked.
	 */
	public int parseResponse(byte[] bytes) throws IOException, CryptoException
	{
		if (bytes == null)
		{
			throw new CryptoException(StringDecoder.decode(""));
		}
		else if (bytes[0] != 1)
		{
			throw new CryptoException(CryptoException.decode("") + bytes[0]);
		}
		else if (bytes[1] != 2)
		{
			throw new CryptoException(StringDecoder.decode("") + bytes[1]);
		}
		else
		{
			int dataLen = (bytes[3] & 255) << 8 | bytes[4] & 255;

			if (dataLen > 0 && dataLen <= 1024)
			{
				if (bytes[5] != 2)
				{
					throw new CryptoException(StringDecoder.decode("") + bytes[5]);
				}

				int sessionIdLen = bytes[7] & 255;

				sessionId = new byte[sessionIdLen];

				if (sessionIdLen <= 32)
				{
					System.arraycopy(bytes, 8, sessionId, 0, sessionIdLen);

					int pos = sessionIdLen + 8;
					int idx = bytes[pos++] & 255;

					if (idx != 1)
					{
						throw new CryptoException(StringDecoder.decode("") + idx);
					}
					else
					{
						if (bytes[pos++] == 1 && bytes[pos++] == 33 && bytes[pos++] == 0)
						{
							header = new byte[3];
							header[0] = 1;
							header[1] = 33;
							header[2] = 0;

							// A digest mismatch means a resume request is needed
							idx = comparator.compare(derivedKey, 0, bytes, pos, 20);
							// Only 0 counts as a match; the mismatch path returns -100 without
							// touching maskKey.
							if (idx == 0)
							{
								pos += 20;
								idx = bytes[pos++] & 255;
								byte[] encryptedKey = new byte[idx];
								System.arraycopy(bytes, pos, encryptedKey, 0, idx);

								RsaCipher unwrapper = new RsaCipher();
								maskKey = unwrapper.decryptPrivate(keyStore, encryptedKey);

								return 1;
							}
							else
							{
								return -100;
							}
						}
						else
						{
							throw new CryptoException(CryptoException.decode(""));
						}
					}
				}
				else
				{
					throw new CryptoException(CryptoException.decode("") + sessionIdLen);
				}
			}
			else
			{
				throw new CryptoException(CryptoException.decode("") + dataLen);
			}
		}
	}

	/**
	 * Plaintext is a 4-byte sequence number, a 2-byte length, the data and padLen bytes each equal
	 * to padLen; padLen runs from 1 to 16, so aligned input gains a whole block. Ten data bytes
	 * give plainLen 16, padLen 16 and 32 bytes to encrypt.
	 */
	public byte[] encryptRecord(byte[] inputData) throws IOException, CryptoException
	{
		if (inputData != null && inputData.length != 0)
		{
			// Data length is stored in two bytes, and anything from 0x8000 up is rejected.
			if (inputData.length >= 0x8000)
			{
				throw new CryptoException(CryptoException.decode(""));
			}
			else
			{
				int plainLen = inputData.length + 6;
				int padLen = 16 - plainLen % 16;
				byte[] additionalData = new byte[plainLen + padLen];
				int seq = ++sendSeq;
				additionalData[0] = (byte) (seq >> 24 & 255);
				additionalData[1] = (byte) (seq >> 16 & 255);
				additionalData[2] = (byte) (seq >> 8 & 255);
				additionalData[3] = (byte) (seq & 255);
				additionalData[4] = (byte) (inputData.length >> 8 & 255);
				additionalData[5] = (byte) (inputData.length & 255);

				System.arraycopy(inputData, 0, additionalData, 6, inputData.length);
				int idx = 0;

				while (idx < padLen)
				{
					additionalData[inputData.length + 6 + idx] = (byte) padLen;
					idx++;
				}

				AesCbc aes = new AesCbc();
				byte[] encryptedData = aes.encrypt(additionalData, encryptIv, encryptKey);

				byte[] currentClientNonce = clientNonce;

				// Record layout: 5-byte header (3, 2, 0, length), nonce length and nonce, 2-byte
				// ciphertext length, ciphertext, then a 20-byte MAC.
				byte[] record = new byte[8 + currentClientNonce.length + encryptedData.length + 20];

				record[5] = (byte) currentClientNonce.length;
				System.arraycopy(currentClientNonce, 0, record, 6, currentClientNonce.length);

				int offset = 6 + currentClientNonce.length;

				record[offset] = (byte) (encryptedData.length >> 8 & 255);
				record[offset + 1] = (byte) (encryptedData.length & 255);

				System.arraycopy(encryptedData, 0, record, 8 + this.clientNonce.length, encryptedData.length);

				// MAC covers byte 5 through the end of the ciphertext: the nonce length byte, the
				// nonce, the length field and the ciphertext.
				int mutLen = currentClientNonce.length + 3 + encryptedData.length;

				byte[] macInput = new byte[mutLen];

				System.arraycopy(record, 5, macInput, 0, mutLen);

				byte[] macData = hmac(integrityKey, macInput);

				System.arraycopy(macData, 0, record, 8 + currentClientNonce.length + encryptedData.length, 20);

				record[0] = 3;
				record[1] = 2;
				record[2] = 0;
				// offset is the total record size, and the length field leaves out the 5 header
				// bytes.
				offset = 8 + currentClientNonce.length + encryptedData.length + 20;
				record[3] = (byte) (offset - 5 >> 8 & 255);
				record[4] = (byte) ((offset - 5) & 255);
				return record;
			}
		}
		else
		{
			throw new CryptoException(StringDecoder.decode(""));
		}
	}

	/**
	 * Checks in order: type 3, byte 1 equal to 2, the declared length against the array size, and
	 * the echoed nonce against the one sent in the handshake. It then checks the HMAC under
	 * receiveMacKey, decrypts, limits the padding byte, requires a rising sequence number and
	 * returns the data slice named by its own length field.
	 */
	public byte[] decryptRecord(byte[] inputData) throws IOException, CryptoException
	{
		if (inputData != null && inputData.length != 0)
		{
			if (inputData[0] != 3)
			{
				throw new CryptoException(StringDecoder.decode(""));
			}
			else if (inputData[1] != 2)
			{
				throw new CryptoException(CryptoException.decode(""));
			}
			else
			{
				int recordLen = (inputData[3] & 255) << 8 | inputData[4] & 255;

				if (recordLen + 5 != inputData.length)
				{
					throw new CryptoException(StringDecoder.decode(""));
				}
				else
				{
					int nonceLen = inputData[5];
					if (clientNonce.length != nonceLen)
					{
						throw new CryptoException(CryptoException.decode(""));
					}
					else
					{
						int idx = 0;
						while (true)
						{
							if (idx < nonceLen)
							{
								if (inputData[6 + idx] == clientNonce[idx])
								{
									idx++;
									continue;
								}

								throw new CryptoException(StringDecoder.decode(""));
							}

							int pos = 6 + nonceLen;

							// The MAC covers everything after the header except the trailing 20-byte MAC
							byte[] macInput = new byte[recordLen - 20];
							System.arraycopy(inputData, 5, macInput, 0, macInput.length);

							byte[] macData = hmac(receiveMacKey, macInput);

							idx = 0;

							// Any differing byte rejects the record before it is decrypted.
							while (idx < 20)
							{
								if (macData[idx] == inputData[recordLen - 15 + idx])
								{
									idx++;
									continue;
								}

								throw new CryptoException(CryptoException.decode(""));
							}

							int len = (inputData[pos++] & 255) << 8 | inputData[pos++] & 255;
							byte[] encryptedData = new byte[len];
							System.arraycopy(inputData, pos, encryptedData, 0, len);

							AesCbc aes = new AesCbc();
							byte[] decryptedData = aes.decrypt(encryptedData, decryptIv, decryptKey);

							// Padding is only range-checked; the data is cut by its length field
							// in bytes 4-5, not by removing padding.
							int paddingLength = decryptedData[decryptedData.length - 1];
							if (paddingLength > 16)
							{
								throw new CryptoException(StringDecoder.decode("") + paddingLength);
							}

							int seq = 0;
							for (idx = 0; idx < 4; idx++)
							{
								seq = seq << 8 | decryptedData[idx] & 255;
							}

							// Gaps are allowed but not going back: after 3, a 5 is accepted and a
							// later 4 is rejected.
							if (seq <= lastReceivedSeq)
							{
								throw new CryptoException(CryptoException.decode(""));
							}
							else
							{
								lastReceivedSeq = seq;

								int forwardedLen = decryptedData[4] & 255;
								forwardedLen = forwardedLen << 8 | decryptedData[5] & 255;
								byte[] forwarded = new byte[forwardedLen];
								System.arraycopy(decryptedData, 6, forwarded, 0, forwarded.length);

								return forwarded;
							}
						}
					}
				}
			}
		}
		else
		{
			throw new CryptoException(CryptoException.decode(""));
		}
	}

	public String encryptToString(byte[] data) throws IOException, CryptoException
	{
		byte[] encrypted = encryptRecord(data);

		return new String(Base64Codec.encode(encrypted));
	}

	/**
	 * Static, so it changes the nonce length for every instance's next handshake.
	 */
	public void setBlockSize(int param)
	{
		blockSize = param;
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * Base64 decode, then decryptRecord.
	 */
	public byte[] decodeRecord(String inputText) throws IOException, CryptoException
	{
		byte[] decoded = Base64Codec.decode(inputText);

		return decryptRecord(decoded);
	}
}
