package cn.com.selberel.cmd;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a process stream to its end, so the process never stalls on a full pipe.
 */
public class StreamClear extends Thread {

	private InputStream in;

	public StreamClear(InputStream in) {
		this.in = in;
		setDaemon(true);
	}

	public void run() {
		byte[] buf = new byte[1024];
		try {
			while (in.read(buf) != -1) {
			}
		} catch (IOException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
