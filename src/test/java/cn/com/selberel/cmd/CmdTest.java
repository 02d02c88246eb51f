/*
 * Exercises Cmd's status checks and port probe against local datagram sockets, and Cmd.main
 * against the sc command found on PATH. Each responder binds a port and answers every datagram it
 * receives from a background thread, so the status calls see replies without the real services.
 * Without responders the status checks read STOPPED; with them they follow what is answered.
 */
package cn.com.selberel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * serverstatus runs "sc query upsProTomcat" with the sc stand-in (stubs/bin, on PATH).
 */
class CmdTest {

	/** Answers every datagram on port with reply[0] until closed. */
	private static DatagramSocket responder(int port, final String[] reply) throws Exception {
		final DatagramSocket socket = new DatagramSocket(port);
		new Thread(() -> {
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(new byte[64], 64);
					socket.receive(p);
					// reply[0] is read again for each packet, which is why writing a new value
					// into webReply changes the next answer without restarting the responder.
					byte[] b = reply[0].getBytes("UTF-8");
					socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (Exception e) {
			}
		}).start();
		return socket;
	}

	@Test
	void statusFollowsTheReplies() throws Exception {
		assertEquals(Cmd.STOPPED, Cmd.rmiportstatus());
		assertEquals(Cmd.STOPPED, Cmd.serverstatus());
		String[] webReply = { "busy" };
		try (DatagramSocket monitor = responder(41222, new String[] { "monitorOK" }); DatagramSocket web = responder(41223, webReply)) {
			assertEquals(Cmd.RUNNING, Cmd.rmiportstatus());
			// With "busy" answered, serverstatusinapprun reads STOPPED, so a wrong reply counts as
			// stopped just as no reply does.
			assertEquals(Cmd.STOPPED, Cmd.serverstatusinapprun());
			webReply[0] = "tomcatOK";
			assertEquals(Cmd.RUNNING, Cmd.serverstatusinapprun());
			assertEquals(Cmd.RUNNING, Cmd.serverstatus());
		}
	}

	@Test
	void isBindTellsATakenPort() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; isBind is true while this socket holds it and
		// false once the block has closed it.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
			assertTrue(Cmd.isBind(String.valueOf(port)));
		}
		assertFalse(Cmd.isBind(String.valueOf(port)));
	}

	/** sc knows the database service, so main installs nothing. */
	@Test
	void mainLeavesAKnownServiceAlone() throws Exception {
		File log = new File("log/sc.log");
		// Only what is written to log/sc.log after this length is searched, so entries from
		// earlier runs cannot satisfy the check; a missing log gives length 0.
		long before = log.length();
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.err is captured, and restored in finally even if main throws, so main's error
		// output can be checked for any mention of mysqld.
		System.setErr(new PrintStream(buf, true));
		try {
			Cmd.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertFalse(buf.toString().contains("mysqld"), buf.toString());
		assertTrue(new String(Files.readAllBytes(log.toPath())).substring((int) before).contains("sc query upsProMySQL"));
	}
}
