package cn.com.voltronicpower;

import cn.com.selberel.cmd.Cmd;
import cn.com.voltronicpower.constants.MyConstants;

/**
 * Stands in for the main program's web server stop thread: stops the web server with this
 * system's Cmd call (the service on Windows when it is installed, else in the application).
 */
public class StopTomcat extends Thread {

	public void run() {
		if (MyConstants.IS_OS_WINDOWS) {
			if (Cmd.serverstatus() == Cmd.NOTEXIST) {
				Cmd.stopserverinapp();
			} else {
				Cmd.stopserver();
			}
		} else if (MyConstants.IS_OS_MAC) {
			Cmd.stopTomcatServerMac();
		} else {
			Cmd.stopTomcatServerLinux();
		}
	}
}
