package cn.com.selberel.upgrade;

import cn.com.selberel.awt.I18NListener;
import cn.com.selberel.console.UpsTray;
import cn.com.voltronicpower.configure.Config;

import java.awt.TrayIcon;

/**
 * Daemon of the consoles: while setting autoDetect is on, looks for a newer version on the update
 * site 20 s after the start and then once a day, and tells the user of one through the tray.
 */
public class AutoDetect extends Thread {

	public void run() {
		long wait = 20000L;
		while (true) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return;
			}
			wait = 24 * 3600 * 1000L;
			if (Config.getBoolean("autoDetect")
					&& new StartUpgrade().check(StartUpgrade.getDownloadDir()) == StartUpgrade.NEWER) {
				UpsTray tray = StartUpgrade.getTray();
				if (tray != null)
					tray.displayMessage(I18NListener.bd.getString("message.upgradeTitle"),
							I18NListener.bd.getString("message.newVersionFound"), TrayIcon.MessageType.INFO);
			}
		}
	}
}
