package cn.com.selberel.console.windows;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.StartServiceThread;

/**
 * The mirror of StopMonitorThread: starts the web server (service or application) and, unless
 * only the port changed, the monitor service, then waits, at most 30 checks, for the monitor.
 */
public class StartMonitorThread extends StartServiceThread {

	public void run() {
		setComplete(false);
		if (isApp()) {
			setResult(startTomcatInAPP());
		} else {
			setResult(startTomcat());
		}
		if (!isUpdatePort()) {
			if (Cmd.queryUPSMonitorServiceStatus() != Cmd.RUNNING) {
				Cmd.startUPSMonitorService();
			}
			int times = 0;
			while (Cmd.rmiportstatus() != Cmd.RUNNING && times < 30) {
				times++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		setComplete(true);
	}

	private int startTomcat() {
		if (Cmd.serverstatus() != Cmd.RUNNING) {
			Cmd.startserver();
		}
		return 1;
	}

	private int startTomcatInAPP() {
		if (Cmd.serverstatusinapprun() != Cmd.RUNNING) {
			Cmd.startserverinapp();
		}
		return 1;
	}
}
