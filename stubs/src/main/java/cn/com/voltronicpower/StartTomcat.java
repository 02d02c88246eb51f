package cn.com.voltronicpower;

import cn.com.selberel.cmd.Cmd;
import cn.com.voltronicpower.constants.MyConstants;

/**
 * Stands in for the main program's web server start thread: starts the web server with this
 * system's Cmd call (the service on Windows when it is installed, else in the application).
 */
public class StartTomcat extends Thread {

	public void run() {
		if (MyConstants.IS_OS_WINDOWS) {
			if (Cmd.serverstatus() == Cmd.NOTEXIST) {
				Cmd.startserverinapp();
			} else {
				Cmd.startserver();
			}
		} else if (MyConstants.IS_OS_MAC) {
			Cmd.startTomcatServerMac();
		} else {
			Cmd.startTomcatServerLinux();
		}
	}
}
