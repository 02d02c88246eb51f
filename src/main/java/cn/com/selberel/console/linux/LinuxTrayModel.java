/*
 * Runs monitor start and stop on worker threads and blocks the caller until each finishes, and
 * hands configuration, upgrade and open-monitor requests to their handlers. The constructor starts
 * the monitor, so creating a model blocks too.
 */
package cn.com.selberel.console.linux;

import cn.com.selberel.upgrade.StartUpgrade;
import cn.com.selberel.view.ConfigFrame15;
import cn.com.selberel.view.ConfigFrame16;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;

public class LinuxTrayModel {

	public LinuxTrayModel() {
		//always to start
		startMonitor("");
	}
	
	public void startMonitor(String mark){
		//start monitor
		LinuxStartMonitorThread thread = new LinuxStartMonitorThread();
		// Only the mark "updatePort", in any case, makes the start thread update the port.
		if(mark.equalsIgnoreCase("updatePort")){
			thread.setUpdatePort(true);
		}else{
			thread.setUpdatePort(false);
		}
		thread.start();
		// Polls every 500 ms until the thread reports completion. When called from a button this
		// blocks the Swing event thread, and an interrupt is only printed before polling resumes.
		while(!thread.isComplete()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopMonitor(String mark){
		//stop monitor
		LinuxStopMonitorThread thread = new LinuxStopMonitorThread();
		thread.start();
		while(!thread.isComplete()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void configuration(){
		//configuration
		if (System.getProperty("java.version").startsWith("1.6")) ConfigFrame16.getInstance();
		else ConfigFrame15.getInstance();
	}

	public void onlineUpgrade(){
		StartUpgrade start = new StartUpgrade();
		start.updateOnline();
	}
	
	public void manuallyUpgrade(){
		StartUpgrade start = new StartUpgrade();
		start.updateByUser();
	}
	
	public void openUrl(){
		LinuxMonitorConsole.openURL(SystemEnv.getLocalURL(Config.getString("webPort")));
	}

}
