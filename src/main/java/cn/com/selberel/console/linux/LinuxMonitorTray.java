/*
 * Shows a small always-on-top panel of buttons that starts, stops, configures and upgrades the
 * monitor and toggles debug and SNMP options. The constructor builds and places the window, then
 * creates a LinuxTrayModel, whose own constructor starts the monitor and blocks until that start
 * finishes. Button handlers either call the model or send short text commands over UDP to
 * listeners on localhost, and SNMP choices are saved through Config. The refresh methods compare
 * the current state with the oldRunning and oldNumber flags kept by UpsTray, so icons and button
 * states change only when the state changes. Mouse handlers let the user drag the window, and
 * setLocation keeps it on screen.
 */
package cn.com.selberel.console.linux;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.UpsTrayThread;
import cn.com.selberel.console.mac.MacMonitorConsole;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;
import cn.com.voltronicpower.constants.MyConstants;
import cn.com.voltronicpower.main.SNMPMainJFrame;
import cn.com.voltronicpower.udp.UdpClient;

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
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

public class LinuxMonitorTray extends UpsTray implements MouseMotionListener, MouseListener,ActionListener{


	private static final long serialVersionUID = 970574584469690071L;

	/**
	 * start monitor
	 */
	private javax.swing.JButton startMonitor_Bt;

	/**
	 * stop monitor
	 */
	private javax.swing.JButton stopMonitor_Bt;

	/**
	 * configuration
	 */
	private javax.swing.JButton configuration_Bt;

	/**
	 * debug mode
	 */
	private javax.swing.JButton testMode_Bt;

	/**
	 * logs
	 */
	private javax.swing.JButton log_Bt;
	
	/**
	 * online upgrade
	 */
	private javax.swing.JButton online_Bt;
	
	/**
	 * manually upgrade
	 */
	private javax.swing.JButton manually_Bt;
	
	/**
	 * open monitor
	 */
	private javax.swing.JButton openMonitor_Bt;
	
	/**
	 * snmp manager
	 */
	private javax.swing.JButton snmpManager_Bt;
	
	/**
	 * snmp enable
	 */
	private javax.swing.JButton snmpEnable_Bt;
	
	/**
	 * time server
	 */
	private javax.swing.JButton snmpTimeServer_Bt;
	

	private javax.swing.JButton exit_Bt;

	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;


	/**
	 * The mouse position inside the window at the moment of the press, which mouseDragged uses as
	 * the grab offset.
	 */
	private int x = 0;
	private int y = 0;
	/**
	 * Read once when the object is built, so a later change in screen resolution does not affect
	 * placement or clamping.
	 */
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private boolean drag = false;
	/**
	 * isDrag turns dragging on and off, and automaticLocate turns on and off the screen clamping
	 * in setLocation.
	 */
	private boolean isDrag = true;
	private boolean automaticLocate = true;
	private Color bgColor = new Color(18, 134, 255);
	private Color bgColor1 = Color.white;
	private Font font12 = new Font(null, Font.PLAIN, 12);

	private ImageIcon monitorDown = new ImageIcon(MyConstants.getMonitorDown());
	private ImageIcon appMonitor = new ImageIcon(MyConstants.getAppMonitor());
	private ImageIcon appNone = new ImageIcon(MyConstants.getAppNone());
	/**
	 * These mirror the showNetSNMP and issnmptimeserver properties. The toggle handlers decide
	 * what to do from these flags, not from the button text.
	 */
	private boolean isEnableSNMP = false;
	private boolean isTimeServer = false;
	//start or stop monitor
	private LinuxTrayModel trayModel = null;
	//test mode
	private boolean isTestMode = false;
	//enable the exit button only once, on the first detected run
	private boolean isFirst = true;
	
	/**
	 * LinuxMonitorTray construct function
	 */
	public LinuxMonitorTray() {
		initComponents();

		// With SNMP on, three extra buttons are placed on the 20 px grid, so 174 + 3 × 20 = 234.
		int heigth = 174;
		if(MyConstants.USE_SNMP){
			heigth = 234;
		}else{
			heigth = 174;
		}
		// This runs after pack() in initComponents, so this fixed size replaces the packed size.
		// The width 158 matches the button width, and the window starts 250 px in from the right
		// edge and 280 px up from the bottom.
		setBounds((int) screenSize.getWidth() - 250,(int) screenSize.getHeight() - 280, 158, heigth);
		setAlwaysOnTop(Config.getBoolean("alwaysOnTop"));
		setBackground(bgColor);
		addMouseMotionListener(this);
		addMouseListener(this);
		// The model is created after the window is shown. Its constructor waits for the monitor
		// start, so this constructor does not return until then, and trayModel stays null during
		// that wait: Configuration and the upgrade buttons do nothing until then.
		setVisible(true);
		// start monitor
		trayModel = new LinuxTrayModel();
		
	}

	/**
	 * initialize UI
	 */
	private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		startMonitor_Bt = new javax.swing.JButton();
		stopMonitor_Bt = new javax.swing.JButton();
		configuration_Bt = new javax.swing.JButton();
		testMode_Bt = new javax.swing.JButton();
		log_Bt = new javax.swing.JButton();
		online_Bt = new javax.swing.JButton();
		manually_Bt = new javax.swing.JButton();
		openMonitor_Bt = new javax.swing.JButton();
		snmpManager_Bt = new javax.swing.JButton();
		snmpEnable_Bt = new javax.swing.JButton();
		snmpTimeServer_Bt = new javax.swing.JButton();
		exit_Bt = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		startMonitor_Bt.setText("Start Monitor");
		// Start, Stop, Open Monitor and Exit start disabled. refreshTrayImg enables them once it
		// sees the monitor's run status.
		startMonitor_Bt.setEnabled(false);
		startMonitor_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				trayModel.startMonitor("");
			}

		});

		stopMonitor_Bt.setText("Stop Monitor");
		stopMonitor_Bt.setEnabled(false);
		stopMonitor_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				trayModel.stopMonitor("");
			}
		});

		configuration_Bt.setText("Configuration");
		configuration_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				if(trayModel!=null) trayModel.configuration();
			}
		});
		
		testMode_Bt.setText("Debug Mode");
		testMode_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				// The new mode comes from the label. The plain label means debug is off, so a
				// click turns it on, and the check-marked label turns it off.
				if(testMode_Bt.getText().equalsIgnoreCase("Debug Mode")){
					isTestMode = true;
				}else{
					isTestMode = false;
				}
				
				if(isTestMode){
					testMode_Bt.setText("√ Debug Mode");
					SystemTrayUDPClient client = null;
					try {
						// The label and flag have already changed before this send, and a failed
						// send is only printed, so they change whatever the outcome.
						client = new SystemTrayUDPClient("localhost", 51222); // UDP Client
						client.send("TEST_MODE#true".getBytes()); // send test mode command
					} catch (IOException e1) {
						e1.printStackTrace();
					}finally{
						if(client!=null){
							client.close();
						}
					}
					
				}else{
					testMode_Bt.setText("Debug Mode");
					SystemTrayUDPClient client = null;
					try {
						client = new SystemTrayUDPClient("localhost", 51222); // UDP Client
						client.send("TEST_MODE#false".getBytes()); // send test mode command
					} catch (IOException e1) {
						e1.printStackTrace();
					}finally{
						if(client!=null){
							client.close();
						}
					}
					
				}
			}
		});
		
		log_Bt.setText("Logs");
		log_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				// Logs open the log/testlog folder under the working directory; openFile creates
				// it first if it is missing.
				String path = System.getProperty("user.dir") + File.separator + "log" + File.separator +"testlog";
				openFile(path + File.separator);
			}
		});
		
		online_Bt.setText("Online Upgrade");
		online_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				if(trayModel!=null) trayModel.onlineUpgrade();
			}
		});
		
		manually_Bt.setText("Manually Upgrade");
		manually_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				if(trayModel!=null) trayModel.manuallyUpgrade();
			}
		});
		
		openMonitor_Bt.setText("Open Monitor");
		openMonitor_Bt.setEnabled(false);
		openMonitor_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				trayModel.openUrl();
			}
		});
		
		snmpManager_Bt.setText("SNMP Manager");
		snmpManager_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				SNMPMainJFrame.runSNMPService();
			}
		});
		
		// The initial SNMP state and label come from the showNetSNMP property when the window is
		// built.
		if(Config.getBoolean("showNetSNMP")){
			isEnableSNMP = true;
		}else{
			isEnableSNMP = false;
		}
		snmpManager_Bt.setEnabled(isEnableSNMP);
		snmpTimeServer_Bt.setEnabled(isEnableSNMP);
		if(isEnableSNMP){
			snmpEnable_Bt.setText("√ Enable SNMP");
		}else{
			snmpEnable_Bt.setText("Enable SNMP");
		}
		snmpEnable_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				//snmp enable
				if(!isEnableSNMP){
					//enable snmp
					Config.updateProperty("showNetSNMP", "true");
					snmpManager_Bt.setEnabled(true);
					snmpTimeServer_Bt.setEnabled(true);
					isEnableSNMP = true;
					snmpEnable_Bt.setText("√ Enable SNMP");
						
					//notify the controller
					sendUdpForProperties("updateVIEWPOWER");
				}else{
					//disable snmp
					Config.updateProperty("showNetSNMP", "false");
					snmpManager_Bt.setEnabled(false);
					snmpTimeServer_Bt.setEnabled(false);
					isEnableSNMP = false;
					snmpEnable_Bt.setText("Enable SNMP");
					//notify the controller
					sendUdpForProperties("closeAllSNMP");
				}
				
			}
		});
		
		if(Config.getBoolean("issnmptimeserver")){
			isTimeServer = true;
		}else{
			isTimeServer = false;
		}
		
		if(isTimeServer){
			snmpTimeServer_Bt.setText("√ SNMP Time Server");
		}else{
			snmpTimeServer_Bt.setText("SNMP Time Server");
		}
		snmpTimeServer_Bt.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				// Toggling the time server only saves the property and changes the label. No UDP
				// message is sent.
				if(!isTimeServer){
					//open sntp time server
					Config.updateProperty("issnmptimeserver", "true");
					snmpTimeServer_Bt.setText("√ SNMP Time Server");
					isTimeServer = true;
				}else{
					//close sntp time server
					Config.updateProperty("issnmptimeserver", "false");
					snmpTimeServer_Bt.setText("SNMP Time Server");
					isTimeServer = false;
				}
			}
		});
		
		exit_Bt.setText("Exit");
		exit_Bt.setEnabled(false);
		exit_Bt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The button is disabled first so repeated clicks cannot run the exit twice. The
				// monitor is stopped synchronously through the model before UpsTrayThread is
				// flagged and CONSOLE_EXIT is sent to port 43654.
				exit_Bt.setEnabled(false);
				SystemEnv.stopping = true;
				
				//stop monitor
				LinuxMonitorTray.this.stopMonitor("exit");
			
				final String exitMask = "CONSOLE_EXIT";
				// exit tray thread
				UpsTrayThread.stopping = true;
				
				final SystemTrayUDPClient client2 = new SystemTrayUDPClient("localhost", 43654); // UDP Client
				try {
					client2.send(exitMask.getBytes()); // send exit command
				} catch (IOException e1) {
					e1.printStackTrace();
				}finally{
					if(client2!=null){ // close
						client2.close();
					}
				}
			}
		});

		// Buttons sit on a 20 px grid but are 23 px tall, so neighbours overlap by 3 px. The SNMP
		// layout puts its three buttons at 60–100 and moves the rest down by 60.
		if(MyConstants.USE_SNMP){
			openMonitor_Bt.setBounds(0, 0, 158, 23);
			testMode_Bt.setBounds(0, 20, 158, 23);
			log_Bt.setBounds(0, 40, 158, 23);
			snmpEnable_Bt.setBounds(0, 60, 158, 23);
			snmpManager_Bt.setBounds(0, 80, 158, 23);
			snmpTimeServer_Bt.setBounds(0, 100, 158, 23);
			configuration_Bt.setBounds(0, 120, 158, 23);
			online_Bt.setBounds(0, 140, 158, 23);
			manually_Bt.setBounds(0, 160, 158, 23);
			exit_Bt.setBounds(0, 180, 158, 23);
		}else{
			openMonitor_Bt.setBounds(0, 0, 158, 23);
			testMode_Bt.setBounds(0, 20, 158, 23);
			log_Bt.setBounds(0, 40, 158, 23);
			configuration_Bt.setBounds(0, 60, 158, 23);
			online_Bt.setBounds(0, 80, 158, 23);
			manually_Bt.setBounds(0, 100, 158, 23);
			exit_Bt.setBounds(0, 120, 158, 23);
		}
		
		startMonitor_Bt.setBackground(bgColor1);
		stopMonitor_Bt.setBackground(bgColor1);
		configuration_Bt.setBackground(bgColor1);
		online_Bt.setBackground(bgColor1);
		manually_Bt.setBackground(bgColor1);
		testMode_Bt.setBackground(bgColor1);
		log_Bt.setBackground(bgColor1);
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
		testMode_Bt.setFont(font12);
		log_Bt.setFont(font12);
		openMonitor_Bt.setFont(font12);
		exit_Bt.setFont(font12);
		snmpManager_Bt.setFont(font12);
		snmpEnable_Bt.setFont(font12);
		snmpTimeServer_Bt.setFont(font12);
		

		// A null layout is required for the setBounds calls above to take effect.
		jPanel1.setLayout(null);
		
		jPanel1.setBackground(bgColor);
		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanel2.setBackground(bgColor);
		jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		jPanel1.add(configuration_Bt);
		jPanel1.add(testMode_Bt);
		jPanel1.add(log_Bt);
		jPanel1.add(online_Bt);
		jPanel1.add(manually_Bt);
		jPanel1.add(openMonitor_Bt);
		jPanel1.add(snmpManager_Bt);
		jPanel1.add(snmpEnable_Bt);
		jPanel1.add(snmpTimeServer_Bt);
		jPanel1.add(exit_Bt);
		add(jPanel1, java.awt.BorderLayout.CENTER);

		jLabel1.setText(MyConstants.VIEWPOWER_NAME);
		jLabel1.setFont(font12);
		jLabel1.setForeground(Color.white);
		// jLabel2 is the status icon: monitorDown when stopped, appNone when running with nothing
		// monitored, appMonitor when running with monitored items.
		jLabel2.setIcon(monitorDown);
		jPanel2.add(jLabel1);
		jPanel2.add(jLabel2);
		add(jPanel2, java.awt.BorderLayout.SOUTH);
		pack();		
	}

	public boolean getDragable(){return isDrag;}
	public void setDragable(boolean yesOrNo){isDrag = yesOrNo;}
	public boolean getAntoLocate(){return automaticLocate;}
	public void setAntoLocate(boolean bLocate){automaticLocate = bLocate;}
	
	public void mouseMoved(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {
		drag = false;
	}

	/**
	 * A press starts a drag only when dragging is allowed. It records where inside the window the
	 * press happened.
	 */
	public void mousePressed(MouseEvent e) {
		if(!isDrag){return;}
		drag = true;
		x = e.getX();
		y = e.getY();
	}

	public void mouseDragged(MouseEvent e) {
		if(!isDrag){return;}
		if (drag) {

			int w_x = getLocation().x;
			int w_y = getLocation().y;
			int m_x = e.getX();
			int m_y = e.getY();
			// Skips events where the pointer has not moved from the grab point, which avoids
			// redundant moves.
			if (m_x == x && m_y == y) {
				return;
			}
			// For example, with the window at (100,200), a press at (10,5) and a drag event at
			// (30,8), the window moves to (120,203).
			setLocation(w_x + m_x - x, w_y + m_y - y);
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * The screenSize null check is needed because a superclass constructor may call this before
	 * field initializers run. For example, on a 1920 px wide screen with a 158 px window, x = 1800
	 * is clamped to 1762.
	 */
	public void setLocation(int x, int y) {
		if (screenSize != null && automaticLocate) {
			int w = getWidth();
			int h = getHeight();
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if (x + w > screenSize.width) {
				x = screenSize.width - w;
			}
			if (y + h > screenSize.height) {
				y = screenSize.height - h;
			}
		}
		super.setLocation(x, y);
	}

	/**
	 * Paints directly without first clearing the background.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void actionPerformed(ActionEvent e) {
		
	}

	/**
	 * Acts only when "number > 0" differs from the stored flag. For example, 3 after 0 switches to
	 * appMonitor, 5 after 3 does nothing, and 0 then switches to appNone.
	 */
	public void refreshMonitorNumber(int number) {
		if (isOldNumber() != (number > 0)) {
			if (number > 0) {
				jLabel2.setIcon(appMonitor);
			} else {
				jLabel2.setIcon(appNone);
			}
			setOldNumber((number > 0));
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
	 * messageType is ignored, so callers such as stopMonitor may pass null. The text is forwarded
	 * to MacMonitorConsole's message tray.
	 */
	public void displayMessage(String caption, String text,TrayIcon.MessageType messageType) {
		MacMonitorConsole.getMessageTray().displayMessage(caption, text);
	}

	/**
	 * Buttons and icon change only on a transition of the run state. Every call while running also
	 * sends getProcessorNumber to port 51222, and the first such call enables Exit.
	 */
	public void refreshTrayImg() {
		boolean isRun = this.statusisruning();
		if (isOldRunning() != isRun) {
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
		// 更新当前链接是否可用
		if (isRun) {
			if(isFirst){
				exit_Bt.setEnabled(true);
				isFirst = false;
			}
			//send UDP to view
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 51222); // UDP Client
			try {
				//request the processor number
				client.send("getProcessorNumber".getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(client!=null){ // close																					
					client.close();
				}
			}
		}
	}

	public void startMonitor(String mark) {
		trayModel.startMonitor(mark);
	}
	
	@Override
	public boolean statusisruning() {
		// The monitor counts as running only when both Cmd checks return 4. Any other result from
		// either one counts as stopped.
		if (Cmd.rmiportstatus() == Cmd.RUNNING
				&& Cmd.serverstatusinapprun() == Cmd.RUNNING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the folder and any missing parents, then runs chmod and nautilus on it as external
	 * processes. Failures, including a missing command, are only printed.
	 */
	private void openFile(String url) {
		try {
			File file1 = new File(url);
			if (!file1.exists()) {
				file1.mkdirs();
			}
			Runtime.getRuntime().exec(new String[] { "chmod", "777", file1.getPath() });
			Runtime.getRuntime().exec(new String[] { "nautilus", file1.getPath() });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setStartStop(boolean start, boolean stop) {
		
	}

	@Override
	public void stopMonitor(String mark) {
		// The mark "exit", in any case, selects the exit wording. Any other mark gets the stopping
		// message.
		if(mark.equalsIgnoreCase("exit")){
			displayMessage("Monitor is exitting...", "please wating for a moment", null);
		}else{
			displayMessage("Monitor is stopping...", "please wating for a moment", null);
		}
		
		trayModel.stopMonitor(mark);
		// The monitor is stopped now while the icon and buttons still show it running, so the next
		// refreshTrayImg sees a change; clearing the number flag makes the next count redraw.
		setOldNumber(false);
		setOldRunning(true);
	}
	
	/**
	 * Sends cmd to port 51222 on localhost. Every exception is ignored, and the client is
	 * disconnected if it was created.
	 */
	public void sendUdpForProperties(String cmd){
		UdpClient udp = null;
		try {
			udp = new UdpClient("localhost");
			udp.setPort("51222");
			udp.send(cmd);
		} catch ( Exception e) {
		}finally{
			if(udp!=null){
				udp.disconnect();
			}
		}

	}
}
