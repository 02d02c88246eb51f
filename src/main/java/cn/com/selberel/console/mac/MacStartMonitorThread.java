package cn.com.selberel.console.mac;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.StartServiceThread;

/**
 * Starts the web server and the monitor with the start script and waits, at most 20 checks, for
 * both to answer. The result is 1 when they run.
 */
public class MacStartMonitorThread extends StartServiceThread {

	public MacStartMonitorThread() {
		super();
	}

	public void run(){
		setComplete(false);
		setResult(startTomcat());
		setComplete(true);
	}

	private int startTomcat() {
		if (!isRunning()) {
			Cmd.startTomcatServerMac();
		}
		int times = 0;
		while (!isRunning() && times < 20) {
			times++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return isRunning() ? 1 : 0;
	}

	private boolean isRunning() {
		return Cmd.rmiportstatus() == Cmd.RUNNING && Cmd.serverstatusinapprun() == Cmd.RUNNING;
	}
}
