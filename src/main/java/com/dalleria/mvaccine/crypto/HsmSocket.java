/*
 * Wraps a blocking TCP socket. The constructor connects at once, read fills a buffer of the
 * caller's size, write sends and flushes, and close releases the socket.
 */
package com.dalleria.mvaccine.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** The TCP connection to the key server: blocking reads that fill the buffer, writes, close. */
public final class HsmSocket {
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	public HsmSocket(String host, int port) throws IOException {
		this(host, port, null, 0);
	}

	public HsmSocket(String host, int port, String token, int timeout) throws IOException {
		socket = new Socket(host, port);
		// A timeout of 0, which the two-argument constructor passes, makes reads wait without
		// limit. Any other value makes a stalled read throw SocketTimeoutException.
		socket.setSoTimeout(timeout);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	public void read(byte[] buffer) throws IOException {
		// Blocks until the whole buffer is filled; if the stream ends first, it throws
		// EOFException.
		in.readFully(buffer);
	}

	public void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	public void close() throws ConnectionException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new ConnectionException(e.toString());
		}
	}
}
