/*
 * Sends each message as one UTF-8 datagram to the host and to the port that setPort parsed.
 */
package cn.com.voltronicpower.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Stands in for the main program's UDP client: sends one text datagram at a time to
 * host:port.
 */
public class UdpClient {

	private final String host;

	private int port;

	private final DatagramSocket socket;

	public UdpClient(String host) throws SocketException {
		this(host, 0);
	}

	public UdpClient(String host, int timeout) throws SocketException {
		this.host = host;
		socket = new DatagramSocket();
		socket.setSoTimeout(timeout);
	}

	public void setPort(String port) {
		this.port = Integer.parseInt(port.trim());
	}

	public void send(String message) throws IOException {
		byte[] data = message.getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
	}

	public void disconnect() {
		socket.close();
	}
}
