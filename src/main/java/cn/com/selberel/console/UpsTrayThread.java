package cn.com.selberel.console;

import cn.com.voltronicpower.configure.SystemEnv;

/**
 * Refreshes the tray every few seconds until the console stops, then counts itself in stoped.
 */
public class UpsTrayThread extends Thread {

	public static volatile boolean stopping = false;

	public static volatile int stoped = 0;

	private UpsTray tray;

	public UpsTrayThread(UpsTray tray) {
		this.tray = tray;
	}

	public void run() {
		while (!stopping && !SystemEnv.stopping) {
			try {
				tray.refreshTrayImg();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		stoped++;
	}
}
