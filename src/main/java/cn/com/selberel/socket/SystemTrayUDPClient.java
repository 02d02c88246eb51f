package cn.com.selberel.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends datagrams to host:port and reads a text reply. The socket is opened by the first send;
 * a reply that does not come within TIMEOUT ms throws.
 */
public class SystemTrayUDPClient {

	private static final int TIMEOUT = 1000;

	private String host;

	private int port;

	private DatagramSocket socket;

	public SystemTrayUDPClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void send(byte[] data) throws IOException {
		if (socket == null) {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);
		}
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
	}

	public String receiveString() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
