package cn.com.selberel.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A UDP socket bound to host:port that receives one text message at a time and can answer the
 * sender of the last one. The constructor throws when the port is taken.
 */
public class DatagramServer {

	private DatagramSocket socket;

	private DatagramPacket packet;

	public DatagramServer(String host, int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), port));
	}

	public String receive() throws IOException {
		packet = new DatagramPacket(new byte[8192], 8192);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}

	public void response(String message) throws IOException {
		byte[] data = message.getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
	}

	public void close() {
		socket.close();
	}
}
