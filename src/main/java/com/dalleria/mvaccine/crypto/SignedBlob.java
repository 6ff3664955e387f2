/*
 * Builds and reads DER SEQUENCEs of signed content. encodeSigned joins a version INTEGER, the
 * KSOid.RSAEncryption bytes, an OCTET STRING of the content and an optional extension, then wraps
 * them in a SEQUENCE. parse reads a SEQUENCE that starts with an INTEGER followed by a SEQUENCE
 * and an OCTET STRING, keeping the raw inner SEQUENCE as signedPart, the octet value as payload
 * and the input's last 20 bytes as digest. The (content, extension) constructor runs encodeSigned
 * and then parse.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.kscvr.KSOid;

public final class SignedBlob {
	public DerCodec codec = new DerCodec();
	private byte[] payload;
	private byte[] digest;
	private byte[] signedPart;
	private int version;

	public byte[] getPayload() {
		return payload;
	}

	public byte[] getDigest() {
		return digest;
	}

	public byte[] getSignedPart() {
		return signedPart;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * total is the sum of the pre-encoded parts, so body is filled with no gaps; the extension
	 * bytes are copied as given after the vidAttribute bytes, and only when extension is non-null.
	 */
	public byte[] encodeSigned(byte[] content, byte[] extension) {
		int extensionLength = 0;
		byte[] version = codec.encodeIntegerValue(0);
		int total = version.length;
		byte[] algorithm = KSOid.RSAEncryption;
		byte[] octets = codec.encodeOctetString(content);
		total += algorithm.length + octets.length;
		byte[] extensionTag = null;
		if (extension != null) {
			extensionTag = KSOid.vidAttribute;
			extensionLength += extensionTag.length + extension.length;
			total += extensionTag.length + extension.length;
		}

		int offset = 0;
		byte[] body = new byte[total];
		System.arraycopy(version, 0, body, offset, version.length);
		offset += version.length;
		System.arraycopy(algorithm, 0, body, offset, algorithm.length);
		offset += algorithm.length;
		System.arraycopy(octets, 0, body, offset, octets.length);
		offset += octets.length;
		if (extensionLength != 0) {
			System.arraycopy(extensionTag, 0, body, offset, extensionTag.length);
			offset += extensionTag.length;
			System.arraycopy(extension, 0, body, offset, extension.length);
		}

		return codec.encodeSequence(body);
	}

	public void parse(byte[] data) throws CryptoException {
		int offset = codec.readSequence(data, 0).headerLength;

		ParsedField versionField = codec.readInteger(data, offset);
		version = versionField.tag;
		offset += versionField.headerLength;

		ParsedField body = codec.readSequence(data, offset);
		// signedPart includes the inner SEQUENCE's header, so it is the complete encoded element;
		// a 2-byte header with 48 value bytes gives 50 bytes copied.
		int bodyLength = body.headerLength + body.valueLength;
		byte[] signedPart = new byte[bodyLength];
		System.arraycopy(data, offset, signedPart, 0, bodyLength);
		this.signedPart = signedPart;

		// The OCTET STRING is read directly after the inner SEQUENCE.
		ParsedField octets = codec.readOctetString(data, offset + bodyLength);
		payload = octets.value;

		// the trailing 20 bytes hold the digest
		byte[] trailer = new byte[20];
		digest = trailer;
		System.arraycopy(data, data.length - 20, trailer, 0, 20);
	}

	public SignedBlob() {
	}

	public SignedBlob(byte[] content, byte[] extension) throws CryptoException {
		parse(encodeSigned(content, extension));
	}

	public SignedBlob(byte[] data) throws CryptoException {
		parse(data);
	}
}
