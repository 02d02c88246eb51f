package cn.com.selberel.socket;

import java.io.IOException;

/**
 * Opens the console's message port on the local host. Only one console can hold it, so a second
 * start gets an exception here.
 */
public class SystemTrayUDPServer {

	public static DatagramServer getServer(int port) throws IOException {
		return new DatagramServer("127.0.0.1", port);
	}
}
