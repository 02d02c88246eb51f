/*
 * Abstract Swing settings window. setInitValue reads the stored settings from Config into the
 * protected widgets, and the Apply and OK handlers read the widgets back, check them and write
 * them to Config. When a server port or the HTTP/HTTPS choice changes, Apply pauses the platform's
 * monitor tray, rewrites the connectors through ModifyTomcatXML and then restarts the monitor.
 * testConnection probes the download URL over HTTP, through a proxy when one is set. Subclasses
 * create and lay out every widget in initComponents, and that must run before setInitValue or any
 * handler, since all of them use the widget fields directly.
 */
package cn.com.selberel.view;

import cn.com.selberel.awtcom.AAButton;
import cn.com.selberel.awtcom.AACheckbox;
import cn.com.selberel.awtcom.AALabel;
import cn.com.selberel.awtcom.AARadioButton;
import cn.com.selberel.awtcom.AATextField;
import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.console.linux.LinuxMonitorConsole;
import cn.com.selberel.console.mac.MacMonitorConsole;
import cn.com.selberel.console.windows.MonitorConsole;
import cn.com.selberel.consoleutil.MD5Util;
import cn.com.selberel.consoleutil.ModifyTomcatXML;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public abstract class ConfigFrame extends JFrame {
	private static final long serialVersionUID = 6545582027095040441L;

	protected AAButton okBut;

	protected AAButton applyBut;

	protected AAButton cancelBut;

	protected AAButton browserButton;

	protected AAButton connectionTestButton;

	// 导入输出配置变量
	protected String importStr;

	protected AALabel webPortLabel;
	protected AALabel hostIPLabel;
	protected AALabel portLabel;
	protected AALabel inputError3;
	protected AALabel inputError4;
	protected AALabel inputError5;
	protected AALabel inputError8;
	protected AALabel downloadLabel;
	protected AALabel savepathLabel;
	protected AALabel shutdownportLabel;
	protected AALabel ajpportLabel;
	protected AALabel inputError6;
	protected AALabel inputError7;
	protected AALabel proxyUserLabel;
	protected AALabel proxyPasswordLabel;
	protected AALabel jLabel7;
	protected AATextField webPortTextField;
	protected AATextField hostIPTextField;
	protected AATextField portTextField;
	protected AATextField downloadTextField;
	protected AATextField saveTextField;
	protected AATextField shutdownportTextField;
	protected AATextField ajpportTextField;
	protected AATextField proxyUserTextField;
	
	protected JPasswordField proxyPasswordField;
	protected JSeparator jSeparator3;
	protected AACheckbox useProxyCheckBox;
	protected AACheckbox autoDetectCheckBox;
	protected AACheckbox useAuthCheckBox;
	protected AACheckbox jCheckBox4;

	protected AARadioButton autoRadio;
	protected AARadioButton manuallyRadio;
	
	protected AALabel useHttpsLabel;
	protected  JRadioButton useHttpRadio;
	protected  JRadioButton useHttpsRadio;
	
	// 导入输出配置GUI组件
	protected AAButton selectBut;

	protected AAButton executeBut;

	protected AALabel jLabelpath;

	protected AALabel jLabelinOrOut;

	protected AATextField jTextFieldbackpath;

	/**
	 * Replaced with a new chooser on every importConfigDialog call, so the caller reads the chosen
	 * file from this field after the dialog returns.
	 */
	protected JFileChooser importFile;

	protected ButtonGroup fileGroup;

	protected JRadioButton importRadio;

	protected JRadioButton exportRadio;
    
	protected JPanel jPanel1;
	protected JPanel jPanel2;
	protected JPanel jPanel3;
	protected JSeparator jSeparator1;
	protected JSeparator jSeparator2;

	/**
	 * Replaced with a new directory-only chooser by getOpenDialog and getSaveDialog, so the caller
	 * reads the selection from here once the dialog returns.
	 */
	protected JFileChooser fDialog;

	/**
	 * Static and mutable, so every frame instance shares this one value.
	 */
	protected static Color color = Color.RED;

	/**
	 * Builds no widgets itself; the subclass's initComponents must create them before setInitValue
	 * dereferences the fields.
	 */
	public ConfigFrame() {
		importStr = "import"; // 导入配置

	}

	/**
	 * Must assign every widget field that setInitValue and the action handlers use, or those
	 * methods throw NullPointerException.
	 */
	public abstract void initComponents();

	// 功能方法

	/*
	 * 初始化各个选项的数值
	 */
	protected void setInitValue() {

		// The defaults are assigned before the try so that if a Config read throws partway
		// through, the keys not yet read keep these values, for example autoDetect stays true.
		String webPort = "";
		String shutdownPort = "";
		String ajpPort = "";
		String downloadDir = "";
		String saveDir = "";
		boolean useProxy = false;
		boolean autoDetect = true;
		boolean useAuth = false;
		String username = "";
		String password = "";
		String proxy = "";
		String port = "";

		String autoStart = "";// 是否为开机自启动
		String exitMonitor = "";

		boolean usehttps=false;
		String alwaysOnTop = "";//总是显示
		
		try {
			webPort = Config.getString("webPort");
			shutdownPort = Config.getString("webShutdownPort");				
			ajpPort = Config.getString("ajpPort");

			downloadDir = Config.getString("downloadDir");
			autoStart = Config.getString("autoStart");
			exitMonitor = Config.getString("exitMonitor");
			saveDir = Config.getString("saveDir");

			useProxy = Config.getBoolean("useProxy");
			autoDetect = Config.getBoolean("autoDetect");
			proxy = Config.getString("proxyIP");
			port = Config.getString("proxyPort");
			useAuth = Config.getBoolean("useAuth");
			username = Config.getString("proxyUser");
			password = Config.getString("proxyPassword");
			usehttps=Config.getBoolean("useHttps");
			//是否总是显示
			alwaysOnTop = Config.getString("alwaysOnTop").trim();

		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// Boolean.parseBoolean gives true only for "true" in any letter case; empty, null or other
		// text all give false, so a missing autoStart selects the manual radio.
		Boolean isAutoStart = Boolean.parseBoolean(autoStart);// 是否为开机自启动
		Boolean isExitMonitor = Boolean.parseBoolean(exitMonitor);
		
		//总是显示
		Boolean isAlwaysOnTop = Boolean.parseBoolean(alwaysOnTop);
		
		// load default setting
		if ("Lunious".equals(CustomerConfig.getString("CustomerName"))) {
			webPortTextField.setEditable(false);
			shutdownportTextField.setEditable(false);
			useHttpRadio.setEnabled(false);
		}

		webPortTextField.setText(webPort);
		shutdownportTextField.setText(shutdownPort);
		ajpportTextField.setText(ajpPort);
		downloadTextField.setText(downloadDir);

		hostIPTextField.setText(proxy);
		portTextField.setText(port);

		proxyUserTextField.setText(username);
		// The stored password is passed through MD5Util.restore before display; Apply stores the
		// field through MD5Util.encode.
		proxyPasswordField.setText(MD5Util.restore(password));

		useHttpRadio.setSelected(!usehttps);
		useHttpsRadio.setSelected(usehttps);
		
		if (isAutoStart) {
			autoRadio.setSelected(true);
			manuallyRadio.setSelected(false);
		} else {
			autoRadio.setSelected(false);
			manuallyRadio.setSelected(true);
		}
         
		// jCheckBox4 holds exitMonitor on Windows and alwaysOnTop elsewhere; Apply saves it under
		// the same key.
		if(MyConstants.IS_OS_WINDOWS){
			if (isAutoStart) {
				autoRadio.setSelected(true);
				manuallyRadio.setSelected(false);
			} else {
				autoRadio.setSelected(false);
				manuallyRadio.setSelected(true);
			}
	
			if (isExitMonitor)
			{
				jCheckBox4.setSelected(true);
			} else {
				jCheckBox4.setSelected(false);
			}
		}else{ 
			if (isAlwaysOnTop) {
				jCheckBox4.setSelected(true);
			} else {
				jCheckBox4.setSelected(false);
			}
		}

		// An empty saveDir is replaced by an UpgradeFiles folder under the working directory, for
		// example /opt/app/UpgradeFiles, and this default is written back at once; a failed write
		// is ignored and the field still shows the default.
		if ("".equalsIgnoreCase(saveDir)) {
			saveDir = System.getProperty("user.dir") + File.separator + "UpgradeFiles";
			try {
				Config.setString("saveDir", saveDir);
			} catch (Exception ex) {

			}

		}

		saveTextField.setText(saveDir);
		if (autoDetect) {
			autoDetectCheckBox.setSelected(true);
		} else {
			autoDetectCheckBox.setSelected(false);
		}

		// Only the no-proxy branch disables useAuthCheckBox; the proxy branch sets its selection
		// but leaves its enabled state unchanged.
		if (useProxy) {
			useProxyCheckBox.setSelected(true);
			hostIPLabel.setEnabled(true);
			portLabel.setEnabled(true);

			hostIPTextField.setEnabled(true);
			portTextField.setEnabled(true);

			if (useAuth) {
				useAuthCheckBox.setSelected(true);
				proxyUserLabel.setEnabled(true);
				proxyPasswordLabel.setEnabled(true);
				proxyUserTextField.setEnabled(true);
				proxyPasswordField.setEnabled(true);
			} else {
				useAuthCheckBox.setSelected(false);

				proxyUserLabel.setEnabled(false);
				proxyPasswordLabel.setEnabled(false);
				proxyUserTextField.setEnabled(false);
				proxyPasswordField.setEnabled(false);

			}

		} else {
			useProxyCheckBox.setSelected(false);

			hostIPLabel.setEnabled(false);
			portLabel.setEnabled(false);

			hostIPTextField.setEnabled(false);
			portTextField.setEnabled(false);

			useAuthCheckBox.setEnabled(false);

			proxyUserLabel.setEnabled(false);
			proxyPasswordLabel.setEnabled(false);
			proxyUserTextField.setEnabled(false);
			proxyPasswordField.setEnabled(false);

		}

	}

	/**
	 * Returns the JFileChooser result code, such as APPROVE_OPTION or CANCEL_OPTION, and leaves
	 * the chooser in fDialog.
	 */
	protected int getOpenDialog() {
		fDialog = new JFileChooser();
		fDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fDialog.showOpenDialog(this);

	}

	/**
	 * Same as getOpenDialog, but the chooser is shown as a save dialog.
	 */
	protected int getSaveDialog() {
		fDialog = new JFileChooser();
		fDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fDialog.showSaveDialog(this);

	}

	/**
	 * Apply disposes the frame on success, so a refused Apply keeps it open with the input.
	 */
	protected void okButActionPerformed(ActionEvent evt) {
		applyButActionPerformed(evt);
	}

	/**
	 * Both modes open the chooser as a save dialog; only the selection mode depends on importStr.
	 */
	protected int importConfigDialog() {
		importFile = new JFileChooser();
		if (importStr.equals("import")) {
			importFile.setFileSelectionMode(JFileChooser.FILES_ONLY);

		} else {
			importFile.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		}

		return importFile.showSaveDialog(this);

	}
	/**
	 * No port is written unless the three ports are numeric, different from each other and, when
	 * changed, free. Any exception shows the failure dialog and leaves the frame open; only the
	 * full success path disposes it.
	 */
	protected void applyButActionPerformed(ActionEvent evt) {
	
		try {
			// The autostart and exit settings are handled first and saved before the ports are
			// checked, so a port that is rejected later does not undo them.
			if(MyConstants.IS_OS_WINDOWS){
			// 是否需要启动修改
			String oldAutoStart = Config.getString("autoStart");
			String oldExitMonitor = Config.getString("exitMonitor");
			// Starts as "true", so if neither radio is selected, autostart is treated as wanted.
			String nowAutoStart = "true";

			if (autoRadio.isSelected()) {
				nowAutoStart = "true";
			} else if (manuallyRadio.isSelected()) {
				nowAutoStart = "false";
			}

			if (!oldAutoStart.equals(nowAutoStart)) {
				// 设置开机自启动
				boolean setRe = false;
				if (nowAutoStart.equals("true")) {
					// The switch is applied to the system through Cmd first; Config is updated
					// only when Cmd reports success, and a failure returns before any port or
					// upgrade setting is read.
					setRe = Cmd.modifyAuto();
				}
				else if (nowAutoStart.equals("false")) {
					setRe = Cmd.modifyManually();
				}
				if (!setRe) {
					DisplayMessage.showErrorDialog("message.operationfailure",
							"message.info");
					return;
				}
				Config.setString("autoStart", nowAutoStart);

			}

			// 需要修改设置退出后的方式
			String nowExitMonitor = "false";
			if (jCheckBox4.isSelected()) {
				nowExitMonitor = "true";
			} else {
				nowExitMonitor = "false";
			}
			if (!oldExitMonitor.equals(nowExitMonitor)) {
				Config.setString("exitMonitor", nowExitMonitor);
			}
			}else{
				// On other platforms the same checkbox is stored as alwaysOnTop on every Apply,
				// with no comparison to the old value.
				Config.setString("alwaysOnTop", String.valueOf(jCheckBox4.isSelected()));
			}
			// 判断是否需要修改端口
			String oldWebPort = Config.getString("webPort");
			String oldshutdownPort = Config
					.getString("webShutdownPort");
			String oldAjpPort = Config.getString("ajpPort");
			boolean oldUsehttps=Config.getBoolean("useHttps");

			String webPort = webPortTextField.getText().trim();
			String shutdownPort = shutdownportTextField.getText().trim();
			String ajpPort = ajpportTextField.getText().trim();
			boolean useHttps=useHttpsRadio.isSelected();

			// isNumeric accepts only digit strings from 1 to 65535, so "80a0", "0" and "-1" all
			// show the input-error dialog before any port is compared.
			if (!isNumeric(webPort) || !isNumeric(shutdownPort) || !isNumeric(ajpPort)) {
				DisplayMessage.showErrorDialog("message.inputerror",
						"message.info");
				return;
			} else {
				// Compares the trimmed text, so "8080" and "08080" count as different ports here.
				if (webPort.equals(shutdownPort) || ajpPort.equals(webPort)
						|| ajpPort.equals(shutdownPort)) {
					DisplayMessage.showErrorDialog("message.portisUsed",
							"message.info");
					return;
				}
			}

			boolean validate = true;
			boolean mustStopmonitor = false;
			// 判断端口号是否被占用
			if (!oldWebPort.equals(webPort)) {
				if (!Cmd.isUsed(webPort) && !Cmd.isBind(webPort)) {
					mustStopmonitor = true;

				} else {
					DisplayMessage.showErrorDialog("message.portisUsed", webPort,
							"message.info");
					validate = false;
				}
			}
			if (!oldshutdownPort.equals(shutdownPort)) {
				if (!Cmd.isUsed(shutdownPort) && !Cmd.isBind(shutdownPort)) {
					mustStopmonitor = true;
				} else {
					DisplayMessage.showErrorDialog("message.portisUsed", shutdownPort,
							"message.info");
					validate = false;
				}
			}
			if (!oldAjpPort.equals(ajpPort)) {
				if (!Cmd.isUsed(ajpPort) && !Cmd.isBind(ajpPort)) {
					mustStopmonitor = true;
				} else {
					DisplayMessage.showErrorDialog("message.portisUsed", ajpPort,
							"message.info");
					validate = false;
				}
			}
			if (!validate) {
				return;
			}

			// Switching between HTTP and HTTPS also needs a restart, even when no port number
			// changed.
			if(oldUsehttps!=useHttps){
				mustStopmonitor = true;
			}
			// 端口号或协议修改时需要重新启动监控程序
			if (mustStopmonitor) {
				// 停止监控程序
				if(MyConstants.IS_OS_WINDOWS){              
					if(MonitorConsole.getConsoleTray()!=null){
						MonitorConsole.getConsoleTray().stopMonitor("updatePort");
					}
				}
				else if(MyConstants.IS_OS_LINUX||MyConstants.IS_OS_SOLARIS){
					if(LinuxMonitorConsole.getConsoleTray()!=null){
						LinuxMonitorConsole.getConsoleTray().stopMonitor("updatePort");
					}
				}else{
					if(MacMonitorConsole.getMacTray()!=null){
						MacMonitorConsole.getMacTray().stopMonitor("updatePort");
					}
				}

				// 持久化端口号
				if (!oldWebPort.equals(webPort)) {
					boolean re = false;
					// With HTTPS, the HTTP/1.1 connector is set to port 0 and the https-scheme
					// connector gets the web port; without HTTPS it is the reverse. For example,
					// 8443 with HTTPS writes ("0","HTTP/1.1") and then
					// ("port","8443","scheme","https").
					if(useHttps){
					       re = ModifyTomcatXML.xmlUpdate("0", "HTTP/1.1");
					       re &= ModifyTomcatXML.xmlUpdate(
							"port", webPort, "scheme", "https");
					}else{
					       re = ModifyTomcatXML.xmlUpdate(webPort, "HTTP/1.1");
					       re &= ModifyTomcatXML.xmlUpdate("port", "0","scheme", "https");
					}


					// Config is updated only when both XML writes report success, so a failed write
					// keeps the old port and the next Apply sees a difference again.
					if (re) {
						Config.setString("webPort", webPort);
					}
				}
				if (!oldshutdownPort.equals(shutdownPort)) {
					// Each port's Config entry follows only its own XML write, so one failed write
					// leaves that single port unsaved while the others are stored.
					boolean re = ModifyTomcatXML.xmlUpdate(shutdownPort, "SHUTDOWN");
					if (re) {
						Config.setString("webShutdownPort", shutdownPort);
					}
				}
				if (!oldAjpPort.equals(ajpPort)) {
					boolean re = ModifyTomcatXML.xmlUpdate(ajpPort, "AJP/1.3");
					if (re) {
						Config.setString("ajpPort", ajpPort);
					}
				}
				if(oldUsehttps!=useHttps){
					// useHttps is stored only when both connectors were written
					if(useHttps){
					    // The non-short-circuit & runs both XML writes even when the first one
					    // fails, so both connectors are always written before the result is
					    // tested.
					    if (ModifyTomcatXML.xmlUpdate("0", "HTTP/1.1")
					    		& ModifyTomcatXML.xmlUpdate("port", webPort, "scheme", "https"))
							Config.setString("useHttps", "true");
					}else{
						if (ModifyTomcatXML.xmlUpdate(webPort, "HTTP/1.1")
								& ModifyTomcatXML.xmlUpdate("port", "0","scheme", "https"))
							Config.setString("useHttps", "false");
					}

				}
				if(MyConstants.IS_OS_WINDOWS){
					if(MonitorConsole.getConsoleTray()!=null){
						MonitorConsole.getConsoleTray().startMonitor("updatePort");
					}
				}
				else if(MyConstants.IS_OS_LINUX||MyConstants.IS_OS_SOLARIS){
					if(LinuxMonitorConsole.getConsoleTray()!=null){
						LinuxMonitorConsole.getConsoleTray().startMonitor("updatePort");
					}
				}				else{
					if(MacMonitorConsole.getMacTray()!=null){
						MacMonitorConsole.getMacTray().startMonitor("updatePort");
					}
				}
			}
			// The tray's certificate item is refreshed on every successful Apply from the selected
			// radio, even when the useHttps write above failed.
			if(MyConstants.IS_OS_WINDOWS){
				if(MonitorConsole.getConsoleTray()!=null){		
					MonitorConsole.getConsoleTray().refreshCertItem(useHttps);
				}
			}else if(MyConstants.IS_OS_LINUX||MyConstants.IS_OS_SOLARIS){
				if(LinuxMonitorConsole.getConsoleTray()!=null){
					LinuxMonitorConsole.getConsoleTray().refreshCertItem(useHttps);
				}
			}else{
				if(MacMonitorConsole.getMacTray()!=null){
					MacMonitorConsole.getMacTray().refreshCertItem(useHttps);
				}
			}

			// 升级设置
			Config.setString("downloadDir", downloadTextField.getText().trim());
			Config.setString("saveDir", saveTextField.getText().trim());
			Config.setString("autoDetect", String.valueOf(autoDetectCheckBox.isSelected()));
			Config.setString("useProxy", String.valueOf(useProxyCheckBox.isSelected()));
			Config.setString("proxyIP", hostIPTextField.getText().trim());
			Config.setString("proxyPort", portTextField.getText().trim());
			Config.setString("useAuth", String.valueOf(useAuthCheckBox.isSelected()));
			Config.setString("proxyUser", proxyUserTextField.getText().trim());
			// The password is stored encoded and untrimmed, unlike the other text fields, which
			// are trimmed.
			Config.setString("proxyPassword", MD5Util.encode(new String(proxyPasswordField.getPassword())));

			//通知重新检测
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 43654);
		    client.send("canStart".getBytes("UTF-8"));
		    client.close();
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			DisplayMessage.showErrorDialog("message.operationfailure",
					"message.info");
		}
	}

	// 检查url下路径的合法性
	protected void testConnection() {

		InputStream inputStream = null;

		URL url = null;
		String dir = downloadTextField.getText().trim();
		System.out.println(dir);
		HttpURLConnection httpUrl = null;

		try {
			// An empty or malformed URL throws MalformedURLException, an IOException, and shows
			// the connection-failure dialog.
			url = new URL(dir);
			String proxy = hostIPTextField.getText().trim();
			String port = portTextField.getText().trim();
			boolean useProxy = useProxyCheckBox.isSelected();
			boolean useAuth = useAuthCheckBox.isSelected();

			// These are JVM-wide system properties, so they are cleared when the proxy box is off.
			String host = null;
			if (useProxy) {
				Properties systemProperties = System.getProperties();
				// Only the http.proxyHost and http.proxyPort properties are set or cleared here.
				systemProperties.setProperty("http.proxyHost", proxy);
				systemProperties.setProperty("http.proxyPort", port);
				if (useAuth) {
					String username = proxyUserTextField.getText().trim();
					String password = new String(proxyPasswordField.getPassword())
							.trim();
					// The user and password are joined as user:password, Base64-encoded from UTF-8
					// and sent as a Basic Proxy-Authorization header on this one connection.
					host = username + ":" + password;

				}

			} else {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
			httpUrl = (HttpURLConnection) url.openConnection();
			if (host != null) {
				httpUrl.setRequestProperty("Proxy-Authorization",
						"Basic " + Base64.getEncoder().encodeToString(host.getBytes("UTF-8")));
			}
			// The 5000 ms limit covers only making the connection; no read timeout is set.
			httpUrl.setConnectTimeout(5000);
			// 建立联接
			httpUrl.connect();
			// HttpURLConnection throws FileNotFoundException here for a 404 or 410 response, and
			// the catch below reports that as success, because the server was reached.
			inputStream = httpUrl.getInputStream();
			DisplayMessage.showInfoDialog("message.connectionsuccess",
					"message.info");

		} catch (FileNotFoundException ex) {
			DisplayMessage.showInfoDialog("message.connectionsuccess",
					"message.info");
		} catch (IOException ex) {
			ex.printStackTrace();
			DisplayMessage.showErrorDialog("message.connectionfailure",
					"message.info");
		} finally {
			// The connection is disconnected before its stream is closed; both are null-checked
			// because an early failure leaves them unset.
			if (httpUrl != null) {
				httpUrl.disconnect();

			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	// 是否为有效端口号
	protected static boolean isNumeric(String str) {

		// The empty check comes first because the loop below would otherwise go straight to
		// Integer.parseInt("").
		if (str == null || "".equalsIgnoreCase(str)) {
			return false;
		}
		// Scans from the last character back to the first. For "8080", i goes 3, 2, 1, 0, all
		// digits, then -1, which triggers the parse and range check; for "80a0" the scan stops at
		// index 2 and returns false.
		int i = str.length();
		do {
			if (--i < 0) {

				int num;
				try {
					// An all-digit string longer than int range, such as "99999999999", fails to
					// parse and returns false here.
					num = Integer.parseInt(str);
				} catch (NumberFormatException ex) {
					return false;
				}

				if (num > 65535 || num < 1) {
					return false;

				}

				return true;

			}
		} while (Character.isDigit(str.charAt(i)));
		return false;

	}

	// 是否为空
	protected static boolean isNull(String str) {

		if (str == null || "".equalsIgnoreCase(str)) {
			return true;
		} else {
			return false;
		}

	}
}
