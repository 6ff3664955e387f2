package com.dalleria.motplib;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238 shape): HMAC-SHA-256 keyed with the registered seed over the
 * count of 90-second steps since the epoch, truncated as RFC 4226 does to the asked number of digits.
 * The step is the 90 seconds for which the code screen shows each code.
 */
public class SmartOTP {
	static final int TIME_STEP = 90;
	private final Mac mac;

	public SmartOTP() throws NoSuchAlgorithmException {
		mac = Mac.getInstance("HmacSHA256");
	}

	/**
	 * seedHex: the seed in hex ("" when none is registered: no code); time: Unix time in seconds, "" for now;
	 * len: the number of digits.
	 */
	public String Gen(String seedHex, String time, int len) throws NoSuchAlgorithmException, SQLException {
		if (seedHex.isEmpty())
			return "";
		// time must be decimal seconds; any other non-empty text throws NumberFormatException.
		long now = time.isEmpty() ? Config.gettime() : Long.parseLong(time);
		try {
			mac.init(new SecretKeySpec(CryptoUtil.toByte(seedHex), "HmacSHA256"));
		} catch (InvalidKeyException e) {
			throw new NoSuchAlgorithmException(e);
		}
		// The step count is an 8-byte big-endian counter. For example, time 900 gives step 10.
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(now / TIME_STEP).array());
		// The low 4 bits of the last byte give an offset of 0..15. Since offset+3 is at most 18,
		// it stays inside the 32-byte hash.
		int offset = hash[hash.length - 1] & 0x0f;
		// The top bit is masked off so the 31-bit value is never negative.
		long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// For example, 123456789 with len 6 gives 456789. Results with fewer digits are padded
		// with leading zeros.
		String otp = Long.toString(binary % (long) Math.pow(10, len));
		while (otp.length() < len)
			otp = "0" + otp;
		return otp;
	}
}
