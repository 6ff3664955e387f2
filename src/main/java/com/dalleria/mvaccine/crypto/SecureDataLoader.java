/*
 * Connects to a remote service through an HsmSocket, exchanges framed packets, and stores the
 * certificate and reply data it receives in a directory on the device. open runs the full
 * sequence: connect with a status request, handshake, then prepareStorage. prepareStorage parses
 * serverData as a certificate, picks a target directory from the issuer organization, writes
 * serverData and responseData to files there and zeroes both arrays. readPayload is a separate
 * path that needs external storage, requests key data and returns it as text. Both paths share the
 * connection and the active and loadAttempted flags, which releaseSession resets together.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public final class SecureDataLoader extends VaccineClient {
	private Context aContext;

	/**
	 * Returns false instead of throwing on any failure, which open turns into -208; the exception
	 * is only printed.
	 */
	private boolean prepareStorage() throws IOException {
		try {
			CertificateInfo targetInfo = new CertificateInfo(serverData);

			Logger.log(DhSessionCipher.decodeString(""));
			final String subject = new String(targetInfo.issuerFields.getOrganization());

			Logger.log(CipherString.decodeString(""));

			String newTarget = "";
			if (subject.equals("")) {
				newTarget = "";
			} else if (subject.equals("")) {
				newTarget = "";
			} else if (subject.equals("")) {
				newTarget = "";
			} else if (subject.equals("")) {
				newTarget = "";
			} else if (subject.equals("")) {
				newTarget = "";
			} else if (subject.equals("")) {
				newTarget = "";
			} else {
				// Names outside the fixed list go into directory paths, so they must form one
				// non-empty path segment.
				if (!isSingleName(subject)) {
					throw new IOException("invalid subject: " + subject);
				}

				newTarget =
						new StringBuilder()
								.insert(0, DhSessionCipher.decodeString("")).append(subject)
								.append("")
								.append("").toString();

				File targetDir = new File(
						new StringBuilder().insert(0, CipherString.decodeString("")).append(subject).toString());
				if (!targetDir.exists()) {
					targetDir.mkdir();
				}

				File targetDir2 = new File(newTarget);
				if (!targetDir2.exists()) {
					targetDir2.mkdir();
				}
			}

			Logger.log(DhSessionCipher.decodeString(""));
			CertificateStore.prepare();

			Logger.log(CipherString.decodeString(""));
			final String prefix =
					new StringBuilder()
							.insert(0, newTarget)
							.append("")
							.append(targetInfo.formatDefault()).toString();

			File targetDir3 = new File(prefix);
			targetDir3.mkdir();

			Logger.log(new StringBuilder().insert(0,
							DhSessionCipher.decodeString("")).append(prefix)
					.append(CipherString.decodeString("")).toString());

			Logger.saveBytes(DhSessionCipher.decodeString(""), serverData);
			Logger.log(CipherString.decodeString("") + responseData.length);

			FileUtils.writeBytes(
					new StringBuilder().insert(0,
									prefix)
							.append(DhSessionCipher.decodeString("")).toString(),
					serverData, false);
			FileUtils.writeBytes(
					new StringBuilder().insert(0, prefix)
							.append(CipherString.decodeString(""))
							.toString(), responseData, false);

			// wipe the key material once it has been written out
			for (int i1 = 0, n = serverData.length; i1 < n; i1++)
				serverData[i1] = 0;
			Logger.log(DhSessionCipher.decodeString(""));
			Logger.saveBytes(CipherString.decodeString(""), serverData);
			serverData = null;

			for (int i2 = 0, n2 = responseData.length; i2 < n2; i2++)
				responseData[i2] = 0;
			Logger.log(DhSessionCipher.decodeString(""));
			Logger.saveBytes(CipherString.decodeString(""), responseData);
			responseData = null;

			Logger.log(DhSessionCipher.decodeString(""));

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Accepts a name only if it is non-empty, has no '/', '\\' or NUL character, and is not "." or
	 * ".."; e.g. "abc" passes, but "a/b" and ".." fail.
	 */
	private static boolean isSingleName(String name) {
		return name.length() > 0 && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	/**
	 * Returns the handshake status on success, or a negative code: -207 when connecting fails,
	 * -208 for a storage failure or an I/O error while active, -209 for an I/O error when
	 * inactive, -210 for anything else; the finally block releases a session that is still active.
	 */
	public int open() {
		try {
			connect();
		} catch (Exception e) {
			return -207;
		}

		try {
			this.setTrusted(true);
			// The steps follow the exchange order: read and process the server's first packet,
			// send the encoded header as type 105, then check the handshake reply.
			processReply(readPacket());
			sendPacket(encodedHeader(), 105);

			status = verifyHandshake(readPacket());

			if (!prepareStorage()) {
				return -208;
			}

			return status;
		} catch (IOException e) {
			if (active)
				status = -208;
			else
				status = -209;
			return status;
		} catch (Exception e) {
			status = -210;
			return status;
		} finally {
			if (active) {
				releaseSession();
			}
		}
	}

	private HsmSocket aConnection;
	private boolean active;
	private boolean trusted;
	private int status;
	private String hostAddress;
	private int port;
	private String token;
	private int timeout;
	private boolean loadAttempted;

	public SecureDataLoader(String hostAddress, int port, String token, int timeout,
			Context context) {
		super(context);
		aContext = context;
		this.hostAddress = hostAddress;
		this.port = port;
		this.token = token;
		this.timeout = timeout;
	}

	/**
	 * Creates the socket once and reuses it afterwards; the status request runs only on the first
	 * connect after a release, because loadAttempted is set at the end whatever the status was.
	 */
	public void connect() throws IOException, Exception, CryptoException {
		if (aConnection == null) {
			aConnection = new HsmSocket(hostAddress, port, token, timeout);
			setActive(true);
		}

		if (!loadAttempted) {
			status = requestStatus();
			// -100 asks for the status request to be repeated once
			if (status == -100) {
				status = requestStatus();
			} else if (status > 0) {
				loadAttempted = true;
			}
		}
		loadAttempted = true;
	}

	// packet layout: one type byte, then a big-endian 16-bit payload length
	private byte[] readPacket() throws EOFException, IOException, Exception,
			CryptoException {
		byte[] header = new byte[3];
		aConnection.read(header);
		// The type byte in header[0] is not checked; the two length bytes combine as 0x01, 0x2C
		// giving 1 * 256 + 44 = 300, and anything over 8192 is refused before allocation.
		int length = (header[1] & 0xFF) * 256 + (header[2] & 0xFF);
		if (length < 0 || length > 8192)
			throw new Exception(new StringBuilder().insert(0,
					CipherString.decodeString("")).append(length).toString());
		byte[] data = new byte[length];
		aConnection.read(data);
		return data;
	}

	/**
	 * Requires external storage in the expected state, then sends a key request as type 101,
	 * unpacks the reply into a string and sends a type 103 request before returning it; any
	 * failure releases an active session and yields null.
	 */
	public String readPayload() throws CryptoException {
		Logger.logWith("",
				CipherString.decodeString(""));
		if (!Environment.getExternalStorageState()
				.equals(DhSessionCipher.decodeString(""))) {
			throw new CryptoException(CipherString.decodeString(""));
		}
		Logger.logWith("",
				DhSessionCipher.decodeString(""));

		try {
			Logger.log(CipherString.decodeString(""));
			connect();

			Logger.log(DhSessionCipher.decodeString(""));
			sendPacket(buildKeyRequest(), 101);

			Logger.log(CipherString.decodeString(""));
			byte[] contentData = unpackLength(readPacket());
			String result = new String(contentData);

			Logger.log(new StringBuilder().insert(0,
					DhSessionCipher.decodeString("")).append(result).toString());

			loadAttempted = true;

			Logger.log(CipherString.decodeString(""));
			sendPacket(buildPlainRequest(), 103);
			Logger.log(DhSessionCipher.decodeString(""));

			return result;
		} catch (IOException e) {
			if (active) {
				active = false;
				releaseSession();
			}
			return null;
		} catch (CryptoException e) {
			if (active) {
				active = false;
				releaseSession();
			}
			return null;
		} catch (Exception e) {
			if (active) {
				active = false;
				releaseSession();
			}
			return null;
		}
	}

	/**
	 * Errors on close are only printed, and the fields are reset either way, so the next connect
	 * opens a new socket and repeats the status request.
	 */
	public void releaseSession() {
		try {
			aConnection.close();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		aConnection = null;
		active = false;
		loadAttempted = false;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public SecureDataLoader(String name, String hostAddress, int port, String token, int timeout, Context context) {
		super(name, context);
		aContext = context;
		this.hostAddress = hostAddress;
		this.port = port;
		this.token = token;
		this.timeout = timeout;
	}

	/**
	 * Sends the hello as packet type 1 and returns checkFrame's result for the reply.
	 */
	public int requestStatus() throws IOException, Exception, CryptoException {
		byte[] helloBytes = buildHello();
		sendPacket(helloBytes, 1);
		byte[] reply = readPacket();
		return checkFrame(reply);
	}

	/**
	 * Writes a 3-byte header before the data, with the length field holding the low 16 bits of
	 * data.length; 300 bytes of type 101 give the header 101, 0x01, 0x2C.
	 */
	private void sendPacket(byte[] data, int type) throws IOException,
			CryptoException, Exception {
		byte[] packet = new byte[data.length + 3];
		packet[0] = (byte) type;
		packet[1] = (byte) ((data.length >>> 8) & 0xFF);
		packet[2] = (byte) ((data.length) & 0xFF);
		System.arraycopy(data, 0, packet, 3, data.length);
		aConnection.write(packet);
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean value) {
		this.trusted = value;
	}
}
