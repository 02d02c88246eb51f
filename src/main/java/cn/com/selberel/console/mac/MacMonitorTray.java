/*
 * Shows a small draggable window of monitor buttons in place of a system-tray icon, placed near
 * the bottom-right corner of the screen and kept on screen by the setLocation override. The
 * constructor builds the buttons, shows the window and then creates MacTrayModel, which starts
 * monitoring before returning. refreshTrayImg checks that both Cmd statuses report RUNNING and
 * changes buttons and the status icon only when that result differs from the inherited running
 * flag. While the service runs, refreshTrayImg also sends getProcessorNumber to local UDP port
 * 51222. refreshMonitorNumber swaps the icon under the same change-only rule, while the SNMP
 * toggles and Exit write Config or send local UDP commands.
 */
package cn.com.selberel.console.mac;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.UpsTrayThread;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;
import cn.com.voltronicpower.constants.MyConstants;
import cn.com.voltronicpower.main.SNMPMainJFrame;
import cn.com.voltronicpower.udp.UdpClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MacMonitorTray extends UpsTray implements MouseMotionListener, MouseListener, ActionListener {

	private static final long serialVersionUID = 970574584469690071L;

	private JButton startMonitor_Bt;
	private JButton stopMonitor_Bt;
	private JButton configuration_Bt;
	private JButton online_Bt;
	private JButton manually_Bt;
	private JButton openMonitor_Bt;
	private JButton snmpManager_Bt;
	private JButton snmpEnable_Bt;
	private JButton snmpTimeServer_Bt;
	private JButton exit_Bt;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel2;
	/**
	 * Pointer offset inside the window recorded by mousePressed; mouseDragged uses it as the
	 * anchor for each move.
	 */
	private int x = 0;
	private int y = 0;
	private Dimension screenSize;
	/**
	 * Set by mousePressed and cleared by mouseReleased; mouseDragged moves the window only while
	 * it is true.
	 */
	private boolean drag = false;
	/**
	 * When false, press and drag events are ignored and the window stays where it is.
	 */
	private boolean isDrag = true;
	/**
	 * Turns on the screen-edge clamping in setLocation.
	 */
	private boolean automaticLocate = true;
	private Color bgColor = new Color(18, 134, 255);
	private Color bgColor1 = Color.white;
	private Font font12 = new Font(null, Font.PLAIN, 12);
	private ImageIcon monitorDown = new ImageIcon(MyConstants.getMonitorDown());
	private ImageIcon appMonitor = new ImageIcon(MyConstants.getAppMonitor());
	private ImageIcon appNone = new ImageIcon(MyConstants.getAppNone());
	/**
	 * Mirror the Config keys showNetSNMP and issnmptimeserver; initComponents loads them, and the
	 * toggle handlers flip them together with the stored property and the check mark in the button
	 * text.
	 */
	private boolean isEnableSNMP = false;
	private boolean isTimeServer = false;
	private MacTrayModel trayModel = null;
	/**
	 * Stays true until the first refresh that sees the service running, which is the only place
	 * Exit gets enabled.
	 */
	private boolean isFirst = true;

	public MacMonitorTray() {
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		initComponents();
		// Three extra SNMP buttons at 20 px spacing add 60 px, giving 134 without SNMP and 194
		// with it.
		int heigth = 134;
		if (MyConstants.USE_SNMP)
			heigth = 194;
		else
			heigth = 134;

		// Places the window 250 px from the right edge and 280 px from the bottom, so on a
		// 1440x900 screen its top-left corner is at (1190, 620).
		setBounds((int) screenSize.getWidth() - 250, (int) screenSize.getHeight() - 280, 158, heigth);
		setAlwaysOnTop(Config.getBoolean("alwaysOnTop"));
		setBackground(bgColor);
		addMouseMotionListener(this);
		addMouseListener(this);
		setVisible(true);
		// The MacTrayModel constructor starts monitoring and blocks until the start thread
		// completes, while the window is already visible; Configuration and the upgrade buttons
		// do nothing until then.
		trayModel = new MacTrayModel();
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		startMonitor_Bt = new JButton();
		stopMonitor_Bt = new JButton();
		configuration_Bt = new JButton();
		online_Bt = new JButton();
		manually_Bt = new JButton();
		openMonitor_Bt = new JButton();
		snmpManager_Bt = new JButton();
		snmpEnable_Bt = new JButton();
		snmpTimeServer_Bt = new JButton();
		exit_Bt = new JButton();
		jPanel2 = new JPanel();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		startMonitor_Bt.setText("Start Monitor");
		// Start, Stop and Open Monitor call trayModel with no null check; they start disabled, and
		// refreshTrayImg enables them from the running state.
		startMonitor_Bt.setEnabled(false);
		startMonitor_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				trayModel.startMonitor("");
			}
		});
		stopMonitor_Bt.setText("Stop Monitor");
		stopMonitor_Bt.setEnabled(false);
		stopMonitor_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				trayModel.stopMonitor("");
			}
		});
		configuration_Bt.setText("Configuration");
		configuration_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (trayModel != null)
					trayModel.configuration();
			}
		});
		online_Bt.setText("Online Upgrade");
		online_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (trayModel != null)
					trayModel.onlineUpgrade();
			}
		});
		manually_Bt.setText("Manually Upgrade");
		manually_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (trayModel != null)
					trayModel.manuallyUpgrade();
			}
		});
		openMonitor_Bt.setText("Open Monitor");
		openMonitor_Bt.setEnabled(false);
		openMonitor_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				trayModel.openUrl();
			}
		});
		snmpManager_Bt.setText("SNMP Manager");
		snmpManager_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				SNMPMainJFrame.runSNMPService();
			}
		});
		// Both SNMP action buttons follow showNetSNMP at startup, and the check mark in the toggle
		// text shows the current state.
		if (Config.getBoolean("showNetSNMP")) {
			isEnableSNMP = true;
		} else
			isEnableSNMP = false;
		snmpManager_Bt.setEnabled(isEnableSNMP);
		snmpTimeServer_Bt.setEnabled(isEnableSNMP);
		if (isEnableSNMP)
			snmpEnable_Bt.setText("√ Enable SNMP");
		else
			snmpEnable_Bt.setText("Enable SNMP");
		snmpEnable_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each click inverts the state: it stores the new showNetSNMP value, enables or
				// disables both SNMP buttons, and sends the local service either updateVIEWPOWER
				// or closeAllSNMP.
				if (!isEnableSNMP) {
					Config.updateProperty("showNetSNMP", "true");
					snmpManager_Bt.setEnabled(true);
					snmpTimeServer_Bt.setEnabled(true);
					isEnableSNMP = true;
					snmpEnable_Bt.setText("√ Enable SNMP");
					sendUdpForProperties("updateVIEWPOWER");
				} else {
					Config.updateProperty("showNetSNMP", "false");
					snmpManager_Bt.setEnabled(false);
					snmpTimeServer_Bt.setEnabled(false);
					isEnableSNMP = false;
					snmpEnable_Bt.setText("Enable SNMP");
					sendUdpForProperties("closeAllSNMP");
				}
			}
		});
		if (Config.getBoolean("issnmptimeserver")) {
			isTimeServer = true;
		} else
			isTimeServer = false;
		if (isTimeServer)
			snmpTimeServer_Bt.setText("√ SNMP Time Server");
		else
			snmpTimeServer_Bt.setText("SNMP Time Server");
		snmpTimeServer_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Only persists issnmptimeserver and updates the check mark; no UDP command is
				// sent. The button can be clicked only while SNMP is enabled.
				if (!isTimeServer) {
					Config.updateProperty("issnmptimeserver", "true");
					snmpTimeServer_Bt.setText("√ SNMP Time Server");
					isTimeServer = true;
				} else {
					Config.updateProperty("issnmptimeserver", "false");
					snmpTimeServer_Bt.setText("SNMP Time Server");
					isTimeServer = false;
				}
			}
		});
		exit_Bt.setText("Exit");
		exit_Bt.setEnabled(false);
		exit_Bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disabled first so the shutdown runs once. stopMonitor blocks this handler until
				// the stop thread finishes, and only then are the UDP exit commands sent.
				exit_Bt.setEnabled(false);
				SystemEnv.stopping = true;
				stopMonitor("exit");
				
				SystemTrayUDPClient client1 = new SystemTrayUDPClient("localhost", 33656);
				try {
					// EXIT goes to local port 33656 and CONSOLE_EXIT to 43654; a failure on the
					// first send does not prevent the second.
					client1.send("EXIT".getBytes("UTF-8"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String exitMask = "CONSOLE_EXIT";
				UpsTrayThread.stopping = true;
				try {
					SystemTrayUDPClient client2 = new SystemTrayUDPClient("localhost", 43654);
					client2.send(exitMask.getBytes());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		// jPanel1 has a null layout, so these bounds place the buttons directly. Each button is 23
		// px high but spaced 20 px apart, so neighbours overlap by 3 px. The SNMP layout holds
		// eight buttons ending at y 163, and the other layout holds five ending at 103.
		if (MyConstants.USE_SNMP) {
			openMonitor_Bt.setBounds(0, 0, 158, 23);
			snmpEnable_Bt.setBounds(0, 20, 158, 23);
			snmpManager_Bt.setBounds(0, 40, 158, 23);
			snmpTimeServer_Bt.setBounds(0, 60, 158, 23);
			configuration_Bt.setBounds(0, 80, 158, 23);
			online_Bt.setBounds(0, 100, 158, 23);
			manually_Bt.setBounds(0, 120, 158, 23);
			exit_Bt.setBounds(0, 140, 158, 23);
		} else {
			openMonitor_Bt.setBounds(0, 0, 158, 23);
			configuration_Bt.setBounds(0, 20, 158, 23);
			online_Bt.setBounds(0, 40, 158, 23);
			manually_Bt.setBounds(0, 60, 158, 23);
			exit_Bt.setBounds(0, 80, 158, 23);
		}
		startMonitor_Bt.setBackground(bgColor1);
		stopMonitor_Bt.setBackground(bgColor1);
		configuration_Bt.setBackground(bgColor1);
		online_Bt.setBackground(bgColor1);
		manually_Bt.setBackground(bgColor1);
		openMonitor_Bt.setBackground(bgColor1);
		snmpManager_Bt.setBackground(bgColor1);
		snmpEnable_Bt.setBackground(bgColor1);
		snmpTimeServer_Bt.setBackground(bgColor1);
		exit_Bt.setBackground(bgColor1);
		startMonitor_Bt.setFont(font12);
		stopMonitor_Bt.setFont(font12);
		configuration_Bt.setFont(font12);
		online_Bt.setFont(font12);
		manually_Bt.setFont(font12);
		openMonitor_Bt.setFont(font12);
		exit_Bt.setFont(font12);
		snmpManager_Bt.setFont(font12);
		snmpEnable_Bt.setFont(font12);
		snmpTimeServer_Bt.setFont(font12);

		jPanel1.setLayout(null);
		jPanel1.setBackground(bgColor);
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setBackground(bgColor);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.add(configuration_Bt);
		jPanel1.add(online_Bt);
		jPanel1.add(manually_Bt);
		jPanel1.add(openMonitor_Bt);
		jPanel1.add(snmpManager_Bt);
		jPanel1.add(snmpEnable_Bt);
		jPanel1.add(snmpTimeServer_Bt);
		jPanel1.add(exit_Bt);
		add(jPanel1, BorderLayout.CENTER);
		jLabel1.setText(MyConstants.VIEWPOWER_NAME);
		jLabel1.setFont(font12);
		jLabel1.setForeground(Color.white);
		jLabel2.setIcon(monitorDown);
		jPanel2.add(jLabel1);
		jPanel2.add(jLabel2);

		add(jPanel2, BorderLayout.SOUTH);
		// pack sizes the window from its content, but the constructor's setBounds call afterwards
		// sets the final size.
		pack();
	}

	public boolean getDragable() {
		return isDrag;
	}

	public void setDragable(boolean yesOrNo) {
		isDrag = yesOrNo;
	}

	public boolean getAntoLocate() {
		return automaticLocate;
	}

	public void setAntoLocate(boolean bLocate) {
		automaticLocate = bLocate;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		drag = false;
	}

	/**
	 * Records where in the window the button went down, so the drag keeps that point under the
	 * pointer.
	 */
	public void mousePressed(MouseEvent e) {
		if (!isDrag)
			return;
		drag = true;
		x = e.getX();
		y = e.getY();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Event coordinates are relative to the window, so the move equals the pointer's shift from
	 * the pressed offset. With the window at (1000, 600), a press at (10, 5) and an event at (30,
	 * 5), the window moves to (1020, 600).
	 */
	public void mouseDragged(MouseEvent e) {
		if (!isDrag)
			return;
		if (drag) {
			int w_x = getLocation().x;
			int w_y = getLocation().y;
			int m_x = e.getX();
			int m_y = e.getY();

			if (m_x != x || m_y != y) {
				setLocation(w_x + m_x - x, w_y + m_y - y);
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Applies to every setLocation call on this window, drags included; the null check covers
	 * calls made before the constructor assigns screenSize.
	 */
	public void setLocation(int x, int y) {
		// keep the window inside the screen
		if ((screenSize != null) && automaticLocate) {
			int w = this.getWidth();
			int h = this.getHeight();

			if (x < 0)
				x = 0;
			if (y < 0)
				y = 0;

			// Right and bottom edges are clamped after left and top. On a 1440 px wide screen with
			// a 158 px wide window, x = 1400 becomes 1282.
			if ((x + w) > screenSize.width) {
				x = screenSize.width - w;
			}

			if ((y + h) > screenSize.height) {
				y = screenSize.height - h;
			}
		}
		super.setLocation(x, y);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void refreshMonitorNumber(int number) {
		// Redraws only when the count crosses between zero and positive. Going from 0 to 3
		// switches to appMonitor, 3 to 5 changes nothing, and 5 to 0 switches to appNone.
		if (isOldNumber() != (number > 0)) {
			if (number > 0)
				jLabel2.setIcon(appMonitor);
			else
				jLabel2.setIcon(appNone);
			setOldNumber(number > 0);
		}
	}

	public void refreshUpgrade(boolean online, boolean manually) {
			online_Bt.setEnabled(online);
			manually_Bt.setEnabled(manually);
	}

	public void addToSystemTray() {
	}

	public void displayMessage(String message) {
	}

	/**
	 * messageType is ignored, and the callers here pass null; the caption and text go to the
	 * console's shared message object.
	 */
	public void displayMessage(String caption, String text, TrayIcon.MessageType messageType) {
		MacMonitorConsole.getMessageTray().displayMessage(caption, text);
	}
	
	/*
	 * 经过周期性的状态检测，根据检测的状态来确定UPS通信进程的监控图标状态
	 */

	public void refreshTrayImg()	{
		boolean isRun =  statusisruning();
		// A transition to running shows appNone and a transition to stopped shows monitorDown;
		// refreshMonitorNumber may later replace appNone.
		if (isOldRunning() != isRun)	{
			startMonitor_Bt.setEnabled(!isRun);
			stopMonitor_Bt.setEnabled(isRun);
			if (isRun) {
				jLabel2.setIcon(appNone);
			} else {
				jLabel2.setIcon(monitorDown);
			}
			setOldRunning(isRun);
			openMonitor_Bt.setEnabled(isRun);
		}
		if (isRun) {
			// Exit becomes enabled only at the first running check; once the Exit handler disables
			// it, nothing here enables it again.
			if (isFirst) {
				exit_Bt.setEnabled(true);
				isFirst = false;
			}
			// A new client is made and closed on every refresh while running; send failures are
			// printed and the refresh carries on.
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 51222);
			try {
				client.send("getProcessorNumber".getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.close();
			}
		}
	}

	public void startMonitor(String mark) {
		trayModel.startMonitor(mark);
	}
	
	public boolean statusisruning()	{
	
		// Both the RMI port status and the in-app server status must equal Cmd.RUNNING; if only
		// one does, the service counts as stopped.
		if(Cmd.rmiportstatus() == Cmd.RUNNING && Cmd.serverstatusinapprun()==Cmd.RUNNING)	{
				return true;
		}
		else
		
		return false;
	}
	
	public void stopMonitor(String mark) {
		// Only the mark exit, in any letter case, changes the message. The mark is also passed to
		// trayModel, whose stopMonitor does not use it.
		if (mark.equalsIgnoreCase("exit")) {
			displayMessage("Monitor is exitting...",
					"please wating for a monment", null);
		} else {
			displayMessage("Monitor is stopping...",
					"please wating for a monment", null);
		}
		trayModel.stopMonitor(mark);
		// The service is stopped now while icons and buttons still show it running, so the next
		// refresh sees a change; clearing the number flag makes the next count redraw.
		setOldNumber(false);
		setOldRunning(true);
	}

	public void setStartStop(boolean start, boolean stop) {
	}
	
	/**
	 * Any exception is swallowed, so the SNMP toggle still changes Config and the buttons when
	 * nothing answers. The client is disconnected whenever it was created, and the command goes to
	 * port 51222, which is set after construction.
	 */
	public void sendUdpForProperties(String cmd){
		UdpClient udp = null;
		try {
			udp = new UdpClient("127.0.0.1", 2000);
			udp.setPort("51222");
			udp.send(cmd);
		} catch (Exception e) {
		} finally {
			if (udp != null)
				udp.disconnect();
		}
	}
}
