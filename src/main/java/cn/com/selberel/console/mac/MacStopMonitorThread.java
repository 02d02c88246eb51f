package cn.com.selberel.console.mac;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.StartServiceThread;

/**
 * Stops the web server and the monitor with the stop script and waits, at most 30 checks, until
 * the web server no longer answers.
 */
public class MacStopMonitorThread extends StartServiceThread {

	public MacStopMonitorThread() {
		super();
	}

	public void run(){
		setComplete(false);
		setResult(stopTomcat());
		setComplete(true);
	}

	private int stopTomcat() {
		if (Cmd.serverstatusinappstop() != Cmd.STOPPED) {
			Cmd.stopTomcatServerMac();
			int times = 0;
			while (Cmd.serverstatusinappstop() != Cmd.STOPPED && times < 30) {
				times++;
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return 1;
	}
}
