package cn.com.selberel.console.windows;

import cn.com.selberel.cer.CertLoad;
import cn.com.selberel.cer.CertificateJFrame;
import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.UpsTrayThread;
import cn.com.selberel.consoleutil.TextUDPClient;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.selberel.upgrade.StartUpgrade;
import cn.com.selberel.view.ConfigFrame16;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;
import cn.com.voltronicpower.configure.SystemEnv;
import cn.com.voltronicpower.constants.MyConstants;
import cn.com.voltronicpower.main.SNMPMainJFrame;
import cn.com.voltronicpower.utilities.Log;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.TrayIcon.MessageType;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

public class SystemConsoleTray extends UpsTray {

	private static final long serialVersionUID = -5072675904974855971L;
	protected static final Log logger = new Log();

	private SystemTray tray = null;
	private CheckboxMenuItem startItem;
	private CheckboxMenuItem stopItem;
	private boolean inApp;
	private Menu updateItem, certItem;
	public MenuItem updateOnline, updateByUser;
	public MenuItem openMonitor, configItem, snmpItem;
	public MenuItem exitItem;
	private boolean isFirst = true;
	private boolean isFirstNumber = true;

	/**
	 * Cmd.startDaemon runs only if initTray finishes without throwing; any exception is printed
	 * and the tray is left as far as it got.
	 */
	public SystemConsoleTray() {
		try {
			initTray();
			Cmd.startDaemon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerService() {
		Cmd.registerMySqlService();
	}

	public void initTray() throws AWTException {
		// When the platform has no system tray, nothing below runs and every menu field and
		// trayIcon stay null.
		if (SystemTray.isSupported()) {
			tray = SystemTray.getSystemTray();

			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String str = "";
					if (Config.getBoolean("useHttps")) {
						str = "https://localhost:" + Config.getString("webPort") + "/"
								+ CustomerConfig.getString("RootContext");
					} else {
						str = SystemEnv.getLocalURL(Config.getString("webPort"));
					}
					MonitorConsole.openURL(str);
				}
			};

			ActionListener updateOnlinelistener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					StartUpgrade start = new StartUpgrade();
					start.updateOnline();
				}
			};

			ActionListener updateByUserlistener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					StartUpgrade start = new StartUpgrade();
					start.updateByUser();
				}
			};

			ActionListener exitlistener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String exitMonitor = Config.getString("exitMonitor");
					// parseBoolean is true only for "true" in any case; a missing or other value
					// leaves the monitor running on exit.
					Boolean isExitMonitor = Boolean.parseBoolean(exitMonitor);
					if (isExitMonitor) {
						stopMonitor("");
					}
					// Disabled before the UDP send so a second click cannot send the exit message
					// twice.
					exitItem.setEnabled(false);
					String exitMask = "CONSOLE_EXIT";
					// The stopping flag is set before CONSOLE_EXIT goes to local port 43654, so it
					// is already set when that message arrives.
					UpsTrayThread.stopping = true;
					SystemTrayUDPClient client = null;
					try {
						client = new SystemTrayUDPClient("localhost", 43654);
						client.send(exitMask.getBytes());
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if (client != null) {
							client.close();
						}
					}
				}
			};

			ActionListener configListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					ConfigFrame16.getInstance();
				}
			};

			// "start"、"stop"
			ItemListener startlistener = new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Both checkboxes share this listener and are told apart by label, so this
					// text must match the label given to startItem.
					if (e.getItem().toString().equals("Start Monitor")) {
						startMonitor("");
					} else {
						stopMonitor("");
					}
				}
			};

			String rootContext = CustomerConfig.getString("RootContext");
			// The SNMP item's label depends on whether RootContext contains "UPSMONPro".
			if (rootContext.contains("UPSMONPro")) {
				snmpItem = new MenuItem("LAC SNMP");
			} else {
				snmpItem = new MenuItem("SNMP Manager");
			}

			ActionListener snmplistener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SNMPMainJFrame.getInstanse().runSNMPService();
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

			ActionListener genCertListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							new CertificateJFrame().setVisible(true);
						}
					});
				}
			};

			ActionListener loadCertListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							new CertLoad().setVisible(true);
						}
					});
				}
			};

			PopupMenu popup = new PopupMenu();

			// open local http page
			openMonitor = new MenuItem("Open Monitor");
			// Stays disabled until a start or a refresh finds the monitor running.
			openMonitor.setEnabled(false);

			// start / stop monitor
			startItem = new CheckboxMenuItem("Start Monitor");

			stopItem = new CheckboxMenuItem("Stop Monitor");

			// check update
			updateItem = new Menu("Software Update");

			updateOnline = new MenuItem("Online Update");

			updateByUser = new MenuItem("Manually Update");

			updateItem.add(updateOnline);
			updateItem.add(updateByUser);

			// config console
			configItem = new MenuItem("Configuration");

			certItem = new Menu("Https");
			MenuItem genCertItem = new MenuItem("Generate certificate");
			MenuItem loadCertItem = new MenuItem("Import certificate");
			certItem.add(genCertItem);
			certItem.add(loadCertItem);

			// exit console
			exitItem = new MenuItem("Exit");

			openMonitor.addActionListener(listener);
			configItem.addActionListener(configListener);
			startItem.addItemListener(startlistener);
			stopItem.addItemListener(startlistener);
			snmpItem.addActionListener(snmplistener);
			enableSnmpitem.addItemListener(enableSNMP);
			timeserver.addItemListener(enabletimeserver);
			updateOnline.addActionListener(updateOnlinelistener);
			updateByUser.addActionListener(updateByUserlistener);
			exitItem.addActionListener(exitlistener);
			genCertItem.addActionListener(genCertListener);
			loadCertItem.addActionListener(loadCertListener);

			popup.add(startItem);
			popup.add(stopItem);
			if (MyConstants.USE_SNMP) {
				popup.add(enableSnmpitem);
			}
			popup.add(snmpItem);
			if (MyConstants.USE_SNMP) {
				popup.add(timeserver);
			}
			popup.add(configItem);
			popup.add(updateItem);
			// The Https submenu is left out for "SampleVendor", but it is still enabled or
			// disabled below.
			if (!"SampleVendor".equals(CustomerConfig.getString("CustomerName"))) {
				popup.add(certItem);
			}
			popup.add(openMonitor);
			popup.add(exitItem);

			// The icon starts as "monitor down" until refreshTrayImg finds the service running.
			trayIcon = new TrayIcon(monitorDownImg,
					CustomerConfig.getString("CustomerName") + " Monitor System", popup);

			trayIcon.addActionListener(listener);
			tray.add(trayIcon);
			if (Config.getBoolean("useHttps")) {
				certItem.setEnabled(true);
			} else {
				certItem.setEnabled(false);
			}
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

	@Override
	public void displayMessage(String caption, String text, MessageType messageType) {
		// Builds the tray on first use if the constructor did not.
		if (trayIcon == null) {
			try {
				initTray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// SERVICE_START captions are never shown as balloon messages.
		if (!caption.equals("SERVICE_START")) {
			trayIcon.displayMessage(caption, text, messageType);
		}
	}

	@Override
	public void addToSystemTray() {
		try {
			// Removing and re-adding puts the existing icon back in the tray.
			tray.remove(trayIcon);
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean statusisruning() {
		if (Cmd.rmiportstatus() == Cmd.RUNNING) {
			return true;
		} else {
			return false;
		}
	}

	public void sendUdpForProperties(String cmd) {
		TextUDPClient c = null;
		try {
			// Send failures are ignored; the connection is closed whenever it was opened.
			c = new TextUDPClient("127.0.0.1", 41222);
			c.send(cmd);
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	public boolean isInApp() {
		return inApp;
	}

	public void setInApp(boolean inApp) {
		this.inApp = inApp;
	}

	@Override
	public void displayMessage(String message) {

	}

	@Override
	public void refreshMonitorNumber(int number) {
		// The icon is redrawn only when the count changes between zero and non-zero, or on the
		// first call after a start.
		if (isOldNumber() != (number > 0) || isFirstNumber) {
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
			setOldNumber(number > 0);
			isFirstNumber = false;
		}
	}

	@Override
	public void refreshTrayImg() {
		TextUDPClient c = new TextUDPClient("localhost", 41222);
		try {
			boolean running = (Cmd.rmiportstatus() == Cmd.RUNNING);
			logger.info("running" + running);
			// Icon and menu states change only when the running state flips, or on the first pass
			// after a stop.
			if (isOldRunning() != running || isFirst) {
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
			// Checked on every call, so the cannot-start flag overrides the enabled state set
			// above.
			if (isCannotStart()) {
				startItem.setEnabled(false);
			} else {
				startItem.setEnabled(!running);
			}
			if (!running) {
				c.disconnect();
				return;
			}
			// The processor count is requested only while the service is running.
			c.send("getProcessorNumber");
			c.disconnect();
		} catch (Exception e) {
			c.disconnect();
		}
	}

	@Override
	public void refreshUpgrade(boolean online, boolean manually) {
		updateOnline.setEnabled(online);
		updateByUser.setEnabled(manually);
	}

	@Override
	public void startMonitor(String mark) {
		displayMessage("Monitor is starting...", "please wait for a moment", MessageType.INFO);

		StartMySqlThread mysql = new StartMySqlThread();
		mysql.start();

		// Checks once a second, so the caller waits until the data-service thread completes.
		while (!mysql.isComplete()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Only a result of 1 goes on to start the monitor; any other value just shows a failure
		// message.
		if (mysql.getResult() == 1) {
			StartMonitorThread startMonitor = new StartMonitorThread();
			if (Cmd.serverstatus() == Cmd.NOTEXIST) {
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
			// Forces the next refreshMonitorNumber to redraw the icon.
			isFirstNumber = true;
			setStartStop(false, false);

			startItem.setEnabled(false);
			stopItem.setEnabled(true);
			snmpItem.setEnabled(true);
			configItem.setEnabled(true);
			openMonitor.setEnabled(true);
			updateItem.setEnabled(true);
		} else {
			displayMessage("Monitor is stopped...", "Data service start fail", MessageType.INFO);
		}
	}

	@Override
	public void stopMonitor(String mark) {
		boolean isUpdatePort = false;
		// Only the "exit" mark also stops the daemon; "updatePort" is passed on to the stop
		// thread.
		if (mark.equalsIgnoreCase("exit")) {
			Cmd.stopDaemon();
			displayMessage("Monitor is exiting...", "please wait for a moment", MessageType.INFO);
		} else if (mark.equalsIgnoreCase("updatePort")) {
			displayMessage("Monitor is stopping...", "please wait for a moment", MessageType.INFO);
			isUpdatePort = true;
		} else {
			displayMessage("Monitor is stopping...", "please wait for a moment", MessageType.INFO);
		}
		StopMonitorThread stop = new StopMonitorThread();
		if (Cmd.serverstatus() == Cmd.NOTEXIST) {
			setInApp(true);
		} else {
			setInApp(false);
		}
		stop.setApp(inApp);
		stop.setUpdatePort(isUpdatePort);
		stop.start();
		// Forces the next refreshTrayImg to redraw icon and menu.
		isFirst = true;
		setStartStop(false, false);
		while (!stop.isComplete()) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		// On any other result, Start and Stop stay disabled until a refresh changes them.
		if (stop.getResult() == 1) {
			startItem.setEnabled(true);
			stopItem.setEnabled(false);
			snmpItem.setEnabled(false);
			configItem.setEnabled(false);
			openMonitor.setEnabled(false);
			updateItem.setEnabled(false);
		}
	}

	@Override
	public void setStartStop(boolean start, boolean stop) {
		startItem.setEnabled(start);
		stopItem.setEnabled(stop);
	}

	@Override
	public void refreshCertItem(boolean enable) {
		certItem.setEnabled(enable);
	}
}
