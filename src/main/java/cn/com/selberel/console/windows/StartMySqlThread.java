package cn.com.selberel.console.windows;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.StartServiceThread;

/**
 * Starts the database service, or the database as an application when no service exists, and
 * waits, at most 30 checks, for it. The result is 1 when it runs.
 */
public class StartMySqlThread extends StartServiceThread {

	public void run() {
		setComplete(false);
		boolean inApp = Cmd.mysqlstatus() == Cmd.NOTEXIST;
		if (!isRunning(inApp)) {
			if (inApp) {
				Cmd.startmysqlinapp();
			} else {
				Cmd.startmysql();
			}
		}
		int times = 0;
		while (!isRunning(inApp) && times < 30) {
			times++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		setResult(isRunning(inApp) ? 1 : 0);
		setComplete(true);
	}

	private boolean isRunning(boolean inApp) {
		if (inApp) {
			return Cmd.mysqlstatusinapp() == Cmd.RUNNING;
		}
		return Cmd.mysqlstatus() == Cmd.RUNNING;
	}
}
