package com.dalleria.mvaccine.crypto;

/**
 * The message codec of the server exchanges (HsmProtocol, VaccineClient). A message travels as
 * it is: the packet header (type byte, 2-byte length) is put on and taken off by the callers'
 * sendPacket and read methods. The first byte of a status reply is its result.
 */
public final class FrameCodec {

	/**
	 * Returns a copy, so changing the result leaves the input as it was.
	 */
	public byte[] encode(byte[] data) {
		byte[] frame = new byte[data.length];
		System.arraycopy(data, 0, frame, 0, data.length);
		return frame;
	}

	public byte[] decode(byte[] frame) {
		return encode(frame);
	}

	public byte[] empty() {
		return new byte[0];
	}

	/**
	 * An empty frame gives 0; the first byte is signed, so 0x80 and above come out negative.
	 */
	public int check(byte[] frame) {
		return frame.length == 0 ? 0 : frame[0];
	}

	public byte[] mac(byte[] key, byte[] data) {
		HmacSha1 hmac = new HmacSha1(key);
		hmac.update(data);
		return hmac.doFinal();
	}
}
