package cn.com.selberel.console.linux;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.StartServiceThread;

/**
 * Starts the database when it does not listen yet and waits, at most 20 checks, for it. The
 * result is 1 when it runs.
 */
public class LinuxStartMySqlThread extends StartServiceThread {

	public void run(){
		setComplete(false);
		if (Cmd.linuxQueryMySqlStatus() != Cmd.RUNNING) {
			Cmd.linuxStartMysql();
		}
		int times = 0;
		while (Cmd.linuxQueryMySqlStatus() != Cmd.RUNNING && times < 20) {
			times++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		setResult(Cmd.linuxQueryMySqlStatus() == Cmd.RUNNING ? 1 : 0);
		setComplete(true);
	}
}
