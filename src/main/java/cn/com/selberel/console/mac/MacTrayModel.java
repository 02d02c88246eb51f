/*
 * Connects the tray window's buttons to worker threads, configuration frames and upgrades. Start
 * and stop each run a worker thread and poll it every 500 ms until it reports completion, so every
 * caller, the constructor included, blocks for the whole run. An interrupt during the wait is only
 * printed, and polling continues. The mark updatePort, in any case, is the only value that sets
 * the start thread's update-port flag; stop ignores its mark.
 */
package cn.com.selberel.console.mac;

import cn.com.selberel.upgrade.StartUpgrade;
import cn.com.selberel.view.ConfigFrame15;
import cn.com.selberel.view.ConfigFrame16;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;

public class MacTrayModel {

	public MacTrayModel() {
		startMonitor("");
	}

	public void startMonitor(String mark) {
		MacStartMonitorThread thread = new MacStartMonitorThread();
		if (mark.equalsIgnoreCase("updatePort"))
			thread.setUpdatePort(true);
		else
			thread.setUpdatePort(false);
		thread.start();
		while (!thread.isComplete()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopMonitor(String mark) {
		MacStopMonitorThread thread = new MacStopMonitorThread();
		thread.start();
		while (!thread.isComplete()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void configuration() {
		// A Java version string starting with 1.6 opens ConfigFrame16, and any other version, such
		// as 1.8.0, opens ConfigFrame15.
		if (System.getProperty("java.version").startsWith("1.6")) {
			ConfigFrame16.getInstance();
		} else {
			ConfigFrame15.getInstance();
		}
	}

	public void onlineUpgrade() {
		StartUpgrade start = new StartUpgrade();
		start.updateOnline();
	}

	public void manuallyUpgrade() {
		StartUpgrade start = new StartUpgrade();
		start.updateByUser();
	}

	public void openUrl() {
		MacMonitorConsole.openURL(SystemEnv.getLocalURL(Config
				.getString("webPort")));
	}
}
