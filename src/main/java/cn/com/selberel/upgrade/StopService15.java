/*
 * Stops the running service behind a progress dialog, then hands over to an external upgrade
 * script. stopService places the dialog over the given frame, starts an OS-specific monitor thread
 * and polls its isComplete flag while advancing the bar. On non-Windows systems it falls back to
 * ShutdownTomcat.sh when polling runs long. Once the stop is done it fills the bar, disposes the
 * dialog, launches runUpgrade, sets SystemEnv.stopping and asks the tray process to exit over UDP.
 * setFrame must be called before start(), because run passes the stored frame straight on and
 * setBounds reads it.
 */
package cn.com.selberel.upgrade;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.StartServiceThread;
import cn.com.selberel.console.linux.LinuxStopMonitorThread;
import cn.com.selberel.console.mac.MacStopMonitorThread;
import cn.com.selberel.console.windows.StopMonitorThread;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.selberel.view.DisplayMessage;
import cn.com.voltronicpower.configure.SystemEnv;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

class StopService15 extends Thread {

	protected Logger logger = Logger.getLogger(StopService15.class);

	private JFrame frame;

	public JFrame getFrame() {
		return frame;
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// 执行关闭服务操作
		stopService(frame);
	}

	/**
	 * 执行关闭服务操作
	 * 
	 * @param frame
	 */
	public void stopService(JFrame frame) {
		// 显示进度条，目前只是一个空界面加一个进度条
		final UpgradeStopService stopDialog = new UpgradeStopService15();
		stopDialog.setBounds(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
		stopDialog.setVisible(true);
		// 禁止关闭
		stopDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Closing only shows an error message, so the dialog stays until the dispose call below.
		stopDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// 窗体关闭时提示您无法关闭主窗体
				DisplayMessage.showErrorDialog("message.cannotOption4", "message.tiptitle");
			}
		});

		int i = 0;
		StartServiceThread tomcat = null;
		if (MyConstants.IS_OS_WINDOWS) {
			Cmd.stopDaemon();
			int status = Cmd.serverstatus();

			boolean runInAPP = false;
			// A NOTEXIST status after stopDaemon sets runInAPP, which the Windows monitor receives
			// through setApp.
			if (status == Cmd.NOTEXIST) {
				runInAPP = true;
			}

			tomcat = new StopMonitorThread();
			tomcat.setApp(runInAPP);
			tomcat.start();
		} else if (MyConstants.IS_OS_LINUX || MyConstants.IS_OS_SOLARIS) {
			tomcat = new LinuxStopMonitorThread();
			tomcat.start();
		} else {
			tomcat = new MacStopMonitorThread();
			tomcat.start();
		}
		int times = 0;
		while (!tomcat.isComplete()) {
			// After 30 polls of 50 ms (about 1.5 s), every further pass on non-Windows reruns
			// ShutdownTomcat.sh and ends the loop once serverstatusinappstop reports STOPPED; on
			// Windows the loop waits only on the monitor thread.
			if (times >= 30) {
				if (!MyConstants.IS_OS_WINDOWS) {
					try {
						Runtime.getRuntime().exec(new String[] { "chmod", "755", System.getProperty("user.dir") + File.separator + "ShutdownTomcat.sh" }).waitFor();
						Runtime.getRuntime().exec(new String[] {
								System.getProperty("user.dir") + File.separator + "ShutdownTomcat.sh" });
						if (Cmd.serverstatusinappstop() == Cmd.STOPPED) {
							tomcat.setComplete(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
			stopDialog.progressBar.setValue(i);
			try {
				Thread.sleep(50);
			} catch (Exception e1) {

			}
			// i stops at 101, so a long wait leaves the bar at its end instead of counting
			// further.
			if (i < 101)
				i++;
			times++;
		}
		// Fills the remaining steps faster: if the loop ended with i = 40, the 61 steps of 20 ms
		// take about 1.2 s.
		for (; i < 101; i++) {
			stopDialog.progressBar.setValue(i);
			try {
				Thread.sleep(20);
			} catch (Exception e1) {
			}
		}

		if (stopDialog != null)
			stopDialog.dispose();

		try {
			if (MyConstants.IS_OS_WINDOWS) {
				// start with /D runs runUpgrade.bat from the working directory in its own window,
				// and exec does not wait for it to finish.
				String cmd = "cmd /c start \" \" /D \"" + System.getProperty("user.dir") + "\" " + "runUpgrade.bat";
				Runtime.getRuntime().exec(cmd);
			} else if (MyConstants.IS_OS_LINUX) {
				// chmod is waited on before the launch, so the script already has its execute bit
				// when it is run.
				Runtime.getRuntime().exec(new String[] { "chmod", "755", System.getProperty("user.dir") + File.separator + "runUpgrade.sh" }).waitFor();
				Runtime.getRuntime().exec(new String[] { System.getProperty("user.dir") + File.separator + "runUpgrade.sh" });
			} else if (MyConstants.IS_OS_SOLARIS) {
				Runtime.getRuntime().exec(new String[] { "chmod", "755", System.getProperty("user.dir") + File.separator + "runUpgrade.sh" }).waitFor();
				Runtime.getRuntime().exec(new String[] { System.getProperty("user.dir") + File.separator + "runUpgrade.sh" });
			} else if (MyConstants.IS_OS_MAC || MyConstants.IS_OS_MAC_OSX) {
				Runtime.getRuntime().exec(new String[] { "chmod", "755", System.getProperty("user.dir") + File.separator + "runUpgrade.sh" }).waitFor();
				Runtime.getRuntime().exec(new String[] { System.getProperty("user.dir") + File.separator + "runUpgrade.sh" });
			}
		} catch (Exception e) {
			e.printStackTrace();
			DisplayMessage.showErrorDialog("message.operationfailure", "message.info");
		}

		String exitMask = "CONSOLE_EXIT";
		// Console关闭中标志
		SystemEnv.stopping = true;
		// The tray process is reached on localhost port 43654; if the send throws, the JVM exits
		// directly instead.
		try {
			// 发送CONSOLE_EXIT字符串到Systray进程
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 43654);
			client.send(exitMask.getBytes());
		} catch (IOException e1) {
			e1.printStackTrace();
			// 使用系统退出
			System.exit(0);
		}
	}
}
