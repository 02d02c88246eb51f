/*
 * Runs the macOS tray console: it themes the Swing interface, waits for the bundled database to
 * start, opens the tray, and then listens on a UDP port for text commands from other processes.
 * startRun blocks forever in that receive loop and sends each message by its prefix to exit,
 * upgrade, language change, monitor count, service start, command execution or event display.
 * Events are collected in infoList and shown in a shared dialog, with isopen tracking whether it
 * is showing. If setup before the loop throws, the web console is opened in the browser instead.
 */
package cn.com.selberel.console.mac;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.UpsTrayThread;
import cn.com.selberel.console.windows.MonitorConsole;
import cn.com.selberel.socket.DatagramServer;
import cn.com.selberel.socket.SystemTrayUDPServer;
import cn.com.selberel.upgrade.AutoDetect;
import cn.com.selberel.upgrade.StartUpgrade;
import cn.com.selberel.view.EventInfoDialog;
import cn.com.voltronicpower.StartMain;
import cn.com.voltronicpower.StartTomcat;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;
import cn.com.voltronicpower.configure.SystemEnv;
import cn.com.voltronicpower.utilities.Log;

import com.jtattoo.plaf.smart.SmartLookAndFeel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

public class MacMonitorConsole {

	/**
	 * Event dialog, set the first time an event arrives while no dialog is open and reused until
	 * it is closed.
	 */
	public EventInfoDialog dialog = null;
	/**
	 * Formatted event entries shown in the dialog; synchronized because the window and
	 * close-button listeners clear it on the Swing event thread while the receive loop adds to it.
	 */
	public List<String> infoList;
	/**
	 * Volatile because the Swing listeners reset it while the receive loop reads it to choose
	 * between opening the dialog and refreshing it.
	 */
	public volatile boolean isopen = false;

	/**
	 * Prefix of the UDP message that closes the socket, runs the upgrade and exits.
	 */
	public static final String UPGRADE_EXIT = "(exit:upgrade";
	/**
	 * Stays null until startRun builds the tray, so callers of getMacTray before then get null.
	 */
	private static UpsTray macTray = null;

	/**
	 * Created at class load, so startRun can show the starting message before the tray exists.
	 */
	private static MacMessageDialog messageTray = new MacMessageDialog();

	public static UpsTray getMacTray() {
		return macTray;
	}

	public static MacMessageDialog getMessageTray() {
		return messageTray;

	}

	// Logger
	protected static final Log logger = new Log();

	/**
	 * The theme is only installed when the Java version string starts with "1.6"; on other
	 * versions the default look and feel stays. SmartLookAndFeel.setCurrentTheme must run before
	 * UIManager.setLookAndFeel, so the colours are in place when the look and feel is installed.
	 * The CustomerName setting selects one of three palettes, each a set of "R G B" strings; any
	 * failure only prints a stack trace and the default look and feel stays.
	 */
	public MacMonitorConsole() {

		infoList = Collections.synchronizedList(new ArrayList<String>());

		if (System.getProperty("java.version").startsWith("1.6")) {

			try {
				Properties props = new Properties();

				// use different colors for NEXTVision Pro and EVI Pro
				if ("NEXTVision Pro".equals(CustomerConfig.getString("CustomerName")) ||
				"EVI Pro".equals(CustomerConfig.getString("CustomerName"))) {
					props.put("frameColor", "165 203 9");
					props.put("gridColor", "165 203 9");
					props.put("tooltipBackgroundColor", "240 250 190");
					props.put("logoString", "");
					props.put("selectionBackgroundColor", "215 250 90");
					props.put("menuSelectionBackgroundColor", "215 250 90");
					props.put("menuBackgroundColor", "236 254 207");
					props.put("menuColorLight", "215 250 90");
					props.put("menuColorDark", "236 254 207");
					props.put("controlColor", "240 250 190");
					props.put("controlColorLight", "240 250 190");
					props.put("controlColorDark", "215 250 90");
					props.put("buttonColor", "218 230 254");
					props.put("buttonColorLight", "255 255 255");
					props.put("buttonColorDark", "244 242 232");
					props.put("rolloverColor", "240 250 190");
					props.put("rolloverColorLight", "240 250 190");
					props.put("rolloverColorDark", "215 250 90");
					props.put("windowTitleForegroundColor", "0 0 0");
					props.put("windowTitleBackgroundColor", "165 203 9");
					props.put("windowTitleColorLight", "240 250 190");
					props.put("windowTitleColorDark", "165 203 9");
					props.put("windowBorderColor", "240 250 190");
					props.put("backgroundColor", "236 254 207");
					props.put("backgroundColorLight", "236 254 207");
					props.put("backgroundColorDark", "215 250 90");

				} else if (CustomerConfig.getString("CustomerName").equals("PowerFrame")) {
					props.put("frameColor", "169 169 169");
					props.put("gridColor", "169 169 169");
					props.put("tooltipBackgroundColor", "169 169 169");
					props.put("selectionBackgroundColor", "169 169 169");
					props.put("menuSelectionBackgroundColor", "230 230 230");
					props.put("menuBackgroundColor", "230 230 230");
					props.put("menuColorLight", "230 230 230");
					props.put("menuColorDark", "230 230 230");
					props.put("logoString", "");
					props.put("controlColor", "218 254 230");
					props.put("controlColorLight", "218 254 230");
					props.put("controlColorDark", "180 240 197");
					props.put("buttonColor", "218 230 254");
					props.put("buttonColorLight", "255 255 255");
					props.put("buttonColorDark", "244 242 232");
					props.put("rolloverColor", "218 254 230");
					props.put("rolloverColorLight", "218 254 230");
					props.put("rolloverColorDark", "180 240 197");
					props.put("windowTitleForegroundColor", "255 255 255");
					props.put("windowTitleBackgroundColor", "93 167 222");
					props.put("windowTitleColorLight", "115 182 67");
					props.put("windowTitleColorDark", "115 182 67");
					props.put("windowBorderColor", "115 182 67");
					props.put("backgroundColor", "230 230 230");
					props.put("backgroundColorLight", "205 231 246");
					props.put("backgroundColorDark", "180 240 197");

				} else {
					props.put("frameColor", "93 167 222");
					props.put("gridColor", "93 167 222");
					props.put("tooltipBackgroundColor", "218 254 230");
					props.put("logoString", "");
					props.put("selectionBackgroundColor", "180 240 197");
					props.put("menuSelectionBackgroundColor", "180 240 197");
					props.put("menuBackgroundColor", "205 231 246");
					props.put("menuColorLight", "203 231 249");
					props.put("menuColorDark", "205 231 246");
					props.put("controlColor", "218 254 230");
					props.put("controlColorLight", "218 254 230");
					props.put("controlColorDark", "180 240 197");
					props.put("buttonColor", "218 230 254");
					props.put("buttonColorLight", "255 255 255");
					props.put("buttonColorDark", "244 242 232");
					props.put("rolloverColor", "218 254 230");
					props.put("rolloverColorLight", "218 254 230");
					props.put("rolloverColorDark", "180 240 197");
					props.put("windowTitleForegroundColor", "0 0 0");
					props.put("windowTitleBackgroundColor", "93 167 222");
					props.put("windowTitleColorLight", "218 254 230");
					props.put("windowTitleColorDark", "93 167 222");
					props.put("windowBorderColor", "218 254 230");
					props.put("backgroundColor", "205 231 246");
					props.put("backgroundColorLight", "205 231 246");
					props.put("backgroundColorDark", "180 240 197");
				}

				SmartLookAndFeel.setCurrentTheme(props);

				UIManager.setLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void main(String[] Args) {

		MacMonitorConsole console = new MacMonitorConsole();
		console.startRun();
	}

	/**
	 * Polls the database thread once a second and returns to the caller only if setup fails, after
	 * opening the browser.
	 */
	public void startRun() {

		MacStartMySqlThread mysql = new MacStartMySqlThread();
		mysql.start();

		while (!mysql.isComplete()) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		// Runs only after the database thread reports completion, since it needs a running
		// database.
		StartMain.createDatabaseifneed();

		DatagramServer udpServerSocket = null;
		try {
			// Binding the UDP port is the first step that can throw; on failure control jumps to
			// the outer catch, which opens the web console.
			udpServerSocket = SystemTrayUDPServer.getServer(43654);

			messageTray.displayMessage("Monitor is starting...", "please wait for a moment");
			macTray = new MacMonitorTray();

			// When HTTPS is configured but the certificate check fails, the monitor is not started
			// and the tray is told it cannot start.
			boolean canStart = true;
			if (Config.getBoolean("useHttps") && !MonitorConsole.checkCert()) {
				canStart = false;
				macTray.setCannotStart(true);
			}

			if (canStart && !macTray.statusisruning()) {
				macTray.startMonitor("");
			}

			UpsTrayThread thread = new UpsTrayThread(macTray);
			thread.start();

			// auto detect udp socket
			AutoDetect autoDetect = new AutoDetect();
			// Daemon, so it does not keep the JVM alive once System.exit is reached.
			autoDetect.setDaemon(true);
			autoDetect.start();

			// Any exception while handling a single message is swallowed, so a bad message never
			// stops the listener.
			while (true) {

				try {
					// receive msg from client
					String message = udpServerSocket.receive();

					if (message.equals("CONSOLE_EXIT")) {

						if (udpServerSocket != null) {
							udpServerSocket.close();
							udpServerSocket = null;
						}

						// Waits at most 20 polls of 500 ms (10 s) for SystemEnv.stoped to reach 4,
						// then waits with no limit for the tray thread counter before exiting.
						int time = 0;
						while (time < 20 && SystemEnv.stoped < 4) {
							Thread.sleep(500);
							time++;
						}

						while (UpsTrayThread.stoped < 1) {
							Thread.sleep(500);
						}

						System.exit(0);
					} else if (message.startsWith(UPGRADE_EXIT)) {

						// close udp server
						if (udpServerSocket != null) {
							udpServerSocket.close();
							udpServerSocket = null;
						}

						// call upgrade main method
						StartUpgrade.runUpgrade();

						System.exit(0);
					}
					// change language
					else if (message.startsWith("(language:")) {

						// Skips the 10 characters of "(language:", so "(language:en" passes "en".
						String currentLanguage = message.substring(10);

						macTray.changeLanguage(currentLanguage);
					} else if (message.startsWith("UPS_NUMBER")) {
						try {
							// Takes the part after "###", so "UPS_NUMBER###3" refreshes the count
							// to 3; a missing or non-numeric part is printed and ignored.
							int number = Integer.parseInt(message.split("###")[1]);
							macTray.refreshMonitorNumber(number);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (message.equals("canStart")) {
						// Starts the monitor when the RMI port is stopped, does nothing when the
						// web server already runs, and otherwise starts the embedded Tomcat.
						if (Cmd.rmiportstatus() == Cmd.STOPPED) {
							macTray.startMonitor("");
						} else if (Cmd.serverstatusinapprun() == Cmd.RUNNING) {
							// the monitor and the web server both run: nothing to start
						} else {
							StartTomcat start = new StartTomcat();
							start.start();
						}

					} else if (message.startsWith("exec#")) {
						String s = message.split("###")[1];
						try {
							Runtime.getRuntime().exec(s);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (message.startsWith("(Event:")) {

						// Drops the 7-character "(Event:" prefix and a trailing "13", then splits
						// at the last "]". For "(Event:[a] b13" the event is "[a] b", startEvent
						// is "[a]", endEvent is "b\n", and the stored entry is "[a]\n     b\n".
						String event = message.substring(7, message.endsWith("13") ? message.length() - 2 : message.length());

						String eventaddn = event + "\n";

						String startEvent = eventaddn.substring(0, eventaddn.lastIndexOf("]") + 1);

						String endEvent = eventaddn.substring(eventaddn.lastIndexOf("]") + 2);

						infoList.add(startEvent + "\n" + "     " + endEvent);

						if (!isopen) {

							// Both listeners reset isopen and clear the list, so the next event
							// opens the dialog again and shows only new entries.
							dialog = EventInfoDialog.getInstance();

							dialog.setVisible(true);
							isopen = true;

							dialog.addWindowListener(new WindowAdapter() {
								@Override
								public void windowClosing(WindowEvent e) {
									isopen = false;
									infoList.clear();
									dialog.dispose();
								}
							});

							dialog.closeButton.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent evt) {
									isopen = false;
									infoList.clear();
									dialog.dispose();
								}
							});

							// Entries already end with a newline, so they are joined directly; the
							// caret is moved to the end so the newest event is in view.
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < infoList.size(); i++) {
								sb.append(infoList.get(i));
							}

							dialog.getEventTextPanel().setText(sb.toString());
							dialog.getEventTextPanel().setCaretPosition(dialog.getEventTextPanel().getText().length());

						} else {

							StringBuffer sb = new StringBuffer();

							for (int i = 0; i < infoList.size(); i++) {
								sb.append(infoList.get(i));
							}

							// keep the event list bounded
							if (infoList.size() >= 30) {
								infoList.remove(0);
							}

							dialog.getEventTextPanel().setText(sb.toString());
							dialog.getEventTextPanel().setCaretPosition(dialog.getEventTextPanel().getText().length());

						}
					}
				} catch (Exception e) {
					// ignore and keep listening
				}
			}
		} catch (Exception e) {
			// Releases the port before falling back to the browser, so a later start can bind it.
			if (udpServerSocket != null) {
				udpServerSocket.close();
			}
			// the tray could not be started, open the web console instead
			String str = "";
			if (Config.getBoolean("useHttps")) {
				str = "https://localhost:" + Config.getString("webPort") + "/"
						+ CustomerConfig.getString("RootContext");
			} else {
				str = SystemEnv.getLocalURL(Config.getString("webPort"));
			}

			openURL(str);
			return;
		}

	}

	/**
	 * Uses reflection on the macOS file manager class so this code still loads on other platforms;
	 * there the lookup fails and the exception is printed.
	 */
	public static void openURL(String url) {
		try {
			@SuppressWarnings("rawtypes")
			Class fileMgr = Class.forName("com.apple.eio.FileManager");
			@SuppressWarnings("unchecked")
			Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
			// The target method is static, so it is invoked with a null receiver.
			openURL.invoke(null, new Object[] { url });
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}
}
