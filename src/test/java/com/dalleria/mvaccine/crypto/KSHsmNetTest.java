/*
 * Checks the client's framed socket protocol against a loopback peer thread that plays the other
 * end. Each frame is a tag byte and a two-byte big-endian body length, followed by the body. The
 * peer reads one request frame and answers with the same tag and the next canned reply, four times
 * in a fixed order, so the client's calls must come in the order the test makes them. A second
 * test checks that the data loader connects from scratch after a failed open.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KSHsmNetTest {

	/** The session opens over the socket; a body that doesn't decrypt is a packet error; the key exchange then needs the native library, which can't load here. */
	@Test
	public void keyExchangeEndsAtTheNativeLibrary() throws Exception {
		byte[] peerKey = new CertificateInfo(TestKeys.certificate()).subjectKey;
		// The session reply as the peer sends it: byte 0 is 1, bytes 1–2 are a big-endian key
		// length whose high byte is left zero (so this layout holds only for a key under 256
		// bytes), then the key, then two zero bytes.
		byte[] session = new byte[5 + peerKey.length];
		session[0] = 1;
		session[2] = (byte) peerKey.length;
		System.arraycopy(peerKey, 0, session, 3, peerKey.length);
		// Port 0 takes any free loopback port, and a backlog of 1 is enough for the single client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread peer = new Thread(() -> {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				for (byte[] reply : new byte[][] {{0}, {0}, session, {1, 0, 0, 1, 2, 3, 4, 5}}) {
					byte[] header = new byte[3];
					in.readFully(header);
					// Reads the body length from header bytes 1–2 and discards that many bytes;
					// header bytes 0x01 0x04, for example, mean a 260-byte body.
					in.readFully(new byte[((header[1] & 0xFF) << 8) | (header[2] & 0xFF)]);
					out.write(new byte[] {header[0], (byte) (reply.length >> 8), (byte) reply.length});
					out.write(reply);
				}
				// Blocks until the client closes its socket in closeHsmSocket, so the peer does
				// not drop the connection before the client is done.
				in.read();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		peer.start();

		KSHsmNet net = new KSHsmNet(server.getInetAddress().getHostAddress(), server.getLocalPort(), RuntimeEnvironment.getApplication());
		assertEquals(0, net.getAcceptableList());
		assertEquals(0, net.getNumberOfPolicy());
		assertThrows(IOException.class, net::getSource);
		assertThrows(UnsatisfiedLinkError.class, net::getCertificate);
		net.closeHsmSocket();
		peer.join();
		server.close();
	}

	/** After a failed open the loader connects afresh (hello first) rather than reusing the closed socket. */
	@Test
	public void dataLoaderOpensANewConnectionAfterRelease() throws Exception {
		ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		// accept gives up after 20 s, so the peer thread ends and join returns even if the loader
		// connects fewer than two times.
		server.setSoTimeout(20000);
		Thread peer = new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] header = new byte[3];
					in.readFully(header);
					in.readFully(new byte[((header[1] & 0xFF) << 8) | (header[2] & 0xFF)]);
					// hello answered, then a reply too short to hold a session key
					socket.getOutputStream().write(new byte[] {header[0], 0, 1, 0, 2, 0, 2, 1, 2});
					in.read();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		peer.start();

		SecureDataLoader loader = new SecureDataLoader(server.getInetAddress().getHostAddress(), server.getLocalPort(), null, 20000, RuntimeEnvironment.getApplication());
		// The second open is answered only because the peer accepts a fresh connection, which
		// shows that the loader reconnected.
		assertEquals(-210, loader.open());
		assertEquals(-210, loader.open());
		peer.join();
		server.close();
	}
}
