package cn.com.selberel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.jupiter.api.Test;

/**
 * Job 21. serverstatus runs "sc query upsProTomcat" with the sc stand-in (stubs/bin, on PATH).
 */
class CmdTest {

	/** Answers every datagram on port with reply until closed. */
	private static DatagramSocket responder(int port, final String reply) throws Exception {
		final DatagramSocket socket = new DatagramSocket(port);
		new Thread(() -> {
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(new byte[64], 64);
					socket.receive(p);
					byte[] b = reply.getBytes("UTF-8");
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
		try (DatagramSocket monitor = responder(41222, "monitorOK"); DatagramSocket web = responder(41223, "busy")) {
			assertEquals(Cmd.RUNNING, Cmd.rmiportstatus());
			assertEquals(Cmd.STOPPED, Cmd.serverstatusinapprun());
		}
		try (DatagramSocket web = responder(41223, "tomcatOK")) {
			assertEquals(Cmd.RUNNING, Cmd.serverstatusinapprun());
			assertEquals(Cmd.RUNNING, Cmd.serverstatus());
		}
	}

	@Test
	void isBindTellsATakenPort() throws Exception {
		int port;
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
			assertTrue(Cmd.isBind(String.valueOf(port)));
		}
		assertFalse(Cmd.isBind(String.valueOf(port)));
	}
}
