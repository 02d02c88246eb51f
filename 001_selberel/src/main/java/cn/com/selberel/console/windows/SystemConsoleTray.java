package cn.com.selberel.console.windows;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.UpsTrayThread;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.selberel.upgrade.StartUpgrade;
import cn.com.selberel.view.ConfigFrame15;
import cn.com.selberel.view.ConfigFrame16;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;
import cn.com.voltronicpower.constants.MyConstants;
import cn.com.voltronicpower.main.SNMPMainJFrame;
import cn.com.voltronicpower.udp.UdpClient;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SystemConsoleTray extends UpsTray {

	private static final long serialVersionUID = -5072675904974855971L;

	public static final Logger logger = Logger
			.getLogger(SystemConsoleTray.class);

	private TrayIcon trayIcon = null;

	private SystemTray tray = null;

	private CheckboxMenuItem startItem;

	private CheckboxMenuItem stopItem;

	private boolean inApp;

	private Menu updateItem;

	public MenuItem updateOnline;

	public MenuItem updateByUser;

	public MenuItem openMonitor;

	public MenuItem exitItem;

	private boolean isFirst = true;

	private boolean isFirstNumber = true;

	public SystemConsoleTray() {
		try {
			initTray();
			Cmd.startDaemon();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void registerService() {
		Cmd.registerService();
	}

	public void initTray() throws AWTException {
		if (SystemTray.isSupported()) {
			tray = SystemTray.getSystemTray();
			// Create a listener

			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MonitorConsole.openURL(SystemEnv.getLocalURL(Config
							.getString("port")));
				}
			};

			// Create a updateOnline listener

			ActionListener updateOnlinelistener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StartUpgrade start = new StartUpgrade();
					start.updateOnline();
				}
			};

			// Create a updateByUser listener

			ActionListener updateByUserlistener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StartUpgrade start = new StartUpgrade();
					start.updateByUser();
				}
			};

			// Create a exit listener

			ActionListener exitlistener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exitItem.setEnabled(false);
					String exitMask = "CONSOLE_EXIT";
					UpsTrayThread.stopping = true;
					try {
						SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 33654);
						client.send(exitMask.getBytes());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			};

			ActionListener configListener = new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					if (System.getProperty("java.version").startsWith("1.6")) {
						ConfigFrame16.getInstance();
					} else {
						ConfigFrame15.getInstance();
					}
				}

			};
			// Create a startAndStart listener
			ItemListener startlistener = new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if (e.getItem().toString().equals("Start Monitor")) {
						startMonitor("");
					} else {
						stopMonitor("");
					}
				}

			};
			final MenuItem snmpItem = new MenuItem("SNMP Manager");
			ActionListener snmplistener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					SNMPMainJFrame.runSNMPService();
				}
			};
			// SNMP enable
			final CheckboxMenuItem enableSnmpitem = new CheckboxMenuItem(
					"Enable SNMP");
			final CheckboxMenuItem timeserver = new CheckboxMenuItem(
					"SNMP Time Server");
			ItemListener enableSNMP = new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Config.updateProperty("showNetSNMP", "true");
						snmpItem.setEnabled(true);
						timeserver.setEnabled(true);
						timeserver.setState(Config
								.getBoolean("issnmptimeserver"));
						sendUdpForProperties("updateVIEWPOWER");
					} else {
						Config.updateProperty("showNetSNMP", "false");
						snmpItem.setEnabled(false);
						timeserver.setEnabled(false);
						timeserver.setState(false);
						sendUdpForProperties("closeAllSNMP");
					}
				}

			};

			ItemListener enabletimeserver = new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Config.updateProperty("issnmptimeserver", "true");
					} else {
						Config.updateProperty("issnmptimeserver", "false");
					}
				}

			};

			// Create a pop-up menu components
			PopupMenu popup = new PopupMenu();

			openMonitor = new MenuItem("Open Monitor");
			openMonitor.setEnabled(false);

			startItem = new CheckboxMenuItem("Start Monitor");
			stopItem = new CheckboxMenuItem("Stop Monitor");
			updateItem = new Menu("Software Update");

			updateOnline = new MenuItem("Online Update");
			updateByUser = new MenuItem("Manually Update");
			updateItem.add(updateOnline);
			updateItem.add(updateByUser);
			MenuItem configItem = new MenuItem("Configuration");
			exitItem = new MenuItem("Exit");
			// Add components to pop-up menu
			openMonitor.addActionListener(listener);
			configItem.addActionListener(configListener);
			startItem.addItemListener(startlistener);
			stopItem.addItemListener(startlistener);
			enableSnmpitem.addItemListener(enableSNMP);
			snmpItem.addActionListener(snmplistener);
			timeserver.addItemListener(enabletimeserver);
			updateOnline.addActionListener(updateOnlinelistener);
			updateByUser.addActionListener(updateByUserlistener);
			exitItem.addActionListener(exitlistener);
			popup.add(startItem);
			popup.add(stopItem);
			if (MyConstants.USE_SNMP) {
				popup.add(enableSnmpitem);
				popup.add(snmpItem);
				popup.add(timeserver);
			}

			popup.add(configItem);
			popup.add(updateItem);
			popup.add(openMonitor);
			popup.add(exitItem);
			trayIcon = new TrayIcon(monitorDownImg, MyConstants.SERVER_NAME
					+ " Monitor System", popup);

			trayIcon.addActionListener(listener);
			// Add tray
			tray.add(trayIcon);
			if (Config.getBoolean("showNetSNMP")) {
				enableSnmpitem.setState(true);
				snmpItem.setEnabled(true);
				timeserver.setEnabled(true);
				timeserver.setState(Config.getBoolean("issnmptimeserver"));
			} else {
				enableSnmpitem.setState(false);
				snmpItem.setEnabled(false);
				timeserver.setEnabled(false);
			}
		}
	}

	public void displayMessage(String caption, String text,
			TrayIcon.MessageType messageType) {
		if (trayIcon == null) {
			try {
				initTray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!caption.equals("SERVICE_START")) {
			trayIcon.displayMessage(caption, text, messageType);
		}

	}

	/**
	 * called when the restart main interface
	 */
	public void addToSystemTray() {
		try {
			tray.remove(trayIcon);
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	public boolean statusisruning() {
		if (Cmd.rmiportstatus() == 4 && Cmd.serverstatusinapprun() == 4) {
			return true;
		}
		return false;
	}

	public void sendUdpForProperties(String cmd) {
		try {
			UdpClient udp = new UdpClient("127.0.0.1", 2000);
			udp.setPort("51222");
			udp.send(cmd);
			udp.disconnect();
		} catch (Exception e) {
		}
	}

	public boolean isInApp() {
		return inApp;
	}

	public void setInApp(boolean inApp) {
		this.inApp = inApp;
	}

	public void displayMessage(String message) {

	}

	@Override
	public void refreshMonitorNumber(int number) {
		if ((isOldNumber() != (number > 0)) || isFirstNumber) {
			if (number > 0) {
				if (isInApp()) {
					trayIcon.setImage(appMonitorImg);
				} else {
					trayIcon.setImage(serverMonitorImg);
				}
			} else {
				if (isInApp()) {
					trayIcon.setImage(appNoneImg);
				} else {
					trayIcon.setImage(serverNoneImg);
				}
			}
			setOldNumber((number > 0));
			isFirstNumber = false;
		}
	}

	public void refreshTrayImg() {
		try {
			boolean running = Cmd.rmiportstatus() == 4;
			if ((isOldRunning() != running) || isFirst) {
				if (running) {
					if (isInApp()) {
						trayIcon.setImage(appNoneImg);
					} else {
						trayIcon.setImage(serverNoneImg);
					}
				} else {
					trayIcon.setImage(monitorDownImg);
				}
				startItem.setEnabled(!running);
				stopItem.setEnabled(running);
				startItem.setState(running);
				stopItem.setState(!running);
				openMonitor.setEnabled(running);
				isFirst = false;
				setOldRunning(running);
			}
			if (!running) {
				return;
			}
			
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost",
					51222);
			// Send a request to retrieve the monitor's processor number
			client.send("getProcessorNumber".getBytes("UTF-8"));
		} catch (Exception e) {
		}
	}

	public void refreshUpgrade(boolean online, boolean manually) {
		updateOnline.setEnabled(online);
		updateByUser.setEnabled(manually);
	}

	public void startMonitor(String mark) {
		displayMessage("Monitor is starting...", "please wating for a monment",
				TrayIcon.MessageType.INFO);
		StartMonitorThread startMonitor = new StartMonitorThread();
		if (Cmd.serverstatus() == 1060) {
			setInApp(true);
		} else {
			setInApp(false);
		}
		if (mark.equalsIgnoreCase("updatePort")) {
			startMonitor.setUpdatePort(true);

		} else {
			startMonitor.setUpdatePort(false);

		}
		startMonitor.setApp(inApp);
		startMonitor.start();
		isFirstNumber = true;
		setStartStop(false, false);
	}

	public void stopMonitor(String mark) {
		boolean isUpdatePort = false;
		if (mark.equalsIgnoreCase("exit")) {
			Cmd.stopDaemon();
			displayMessage("Monitor is exitting...", "please wating for a monment",
					TrayIcon.MessageType.INFO);
		} else if (mark.equalsIgnoreCase("updatePort")) {
			displayMessage("Monitor is stopping...", "please wating for a monment",
					TrayIcon.MessageType.INFO);
			isUpdatePort = true;
		} else {
			displayMessage("Monitor is stopping...", "please wating for a monment",
					TrayIcon.MessageType.INFO);
		}
		StopMonitorThread stop = new StopMonitorThread();
		if (Cmd.serverstatus() == 1060) {
			setInApp(true);
		} else {
			setInApp(false);
		}
		stop.setApp(inApp);
		stop.setUpdatePort(isUpdatePort);
		stop.start();
		isFirst = true;
		setStartStop(false, false);
	}

	public void setStartStop(boolean start, boolean stop) {
		startItem.setEnabled(start);
		stopItem.setEnabled(stop);
	}

}
