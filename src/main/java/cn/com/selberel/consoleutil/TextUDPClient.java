/*
 * Exchanges UTF-8 text through a SystemTrayUDPClient; send must come before receive, because the
 * first send opens the socket that the reply arrives on.
 */
package cn.com.selberel.consoleutil;

import cn.com.selberel.socket.SystemTrayUDPClient;

import java.io.IOException;

/**
 * Text request and reply over UDP to host:port.
 */
public class TextUDPClient {

	private SystemTrayUDPClient client;

	public TextUDPClient(String host, int port) {
		client = new SystemTrayUDPClient(host, port);
	}

	public void send(String message) throws IOException {
		client.send(message.getBytes("UTF-8"));
	}

	public String receive() throws IOException {
		return client.receiveString();
	}

	/**
	 * When no send has opened a socket, there is nothing to close.
	 */
	public void disconnect() {
		client.close();
	}
}
