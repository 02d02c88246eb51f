package cn.com.selberel.upgrade;

import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.linux.LinuxMonitorConsole;
import cn.com.selberel.console.mac.MacMonitorConsole;
import cn.com.selberel.console.windows.MonitorConsole;
import cn.com.selberel.consoleutil.MD5Util;
import cn.com.selberel.view.DisplayMessage;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.constants.MyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Software update. The update site at setting downloadDir holds version.txt
 * ({@code version=<newest version>}, {@code package=<file name of its package>}) and the package.
 * The package is copied into setting saveDir (relative to user.dir unless absolute); the service
 * is then stopped and runUpgrade.sh/.bat, which applies the newest package there, is run.
 */
public class StartUpgrade {

	static final String VERSION_FILE = "version.txt";

	static final int FAILED = -1;
	static final int LATEST = 0;
	static final int NEWER = 1;

	/** The version file last read by check. */
	private Properties site = new Properties();

	public void updateOnline() {
		new Thread() {
			public void run() {
				boolean stopping = false;
				refreshUpgrade(false);
				try {
					String dir = getDownloadDir();
					int result = check(dir);
					if (result == FAILED) {
						DisplayMessage.showErrorDialog("message.connectionfailure", "message.info");
					} else if (result == LATEST) {
						DisplayMessage.showInfoDialog("message.noNewVersion", "message.info");
					} else if (DisplayMessage.showConfirmDialog("message.newVersion", "message.tiptitle") == JOptionPane.YES_OPTION) {
						String name = site.getProperty("package", "").trim();
						stopping = install(connect(dir + name), name);
					}
				} catch (IOException e) {
					e.printStackTrace();
					DisplayMessage.showErrorDialog("message.connectionfailure", "message.info");
				} finally {
					if (!stopping)
						refreshUpgrade(true);
				}
			}
		}.start();
	}

	public void updateByUser() {
		new Thread() {
			public void run() {
				boolean stopping = false;
				refreshUpgrade(false);
				try {
					JFileChooser chooser = new JFileChooser();
					if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
						File file = chooser.getSelectedFile();
						stopping = install(file.toURI().toURL().openConnection(), file.getName());
					}
				} catch (IOException e) {
					e.printStackTrace();
					DisplayMessage.showErrorDialog("message.operationfailure", "message.info");
				} finally {
					if (!stopping)
						refreshUpgrade(true);
				}
			}
		}.start();
	}

	/**
	 * Runs the install root's upgrade script as StopService does, without waiting for it.
	 */
	public static void runUpgrade() {
		String dir = System.getProperty("user.dir");
		try {
			if (MyConstants.IS_OS_WINDOWS) {
				Runtime.getRuntime().exec("cmd /c start \" \" /D \"" + dir + "\" " + "runUpgrade.bat");
			} else {
				Runtime.getRuntime().exec(new String[] { "chmod", "755", dir + File.separator + "runUpgrade.sh" }).waitFor();
				Runtime.getRuntime().exec(new String[] { dir + File.separator + "runUpgrade.sh" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the version file under dir (an URL ending in /): NEWER when it names a version above
	 * setting version, LATEST when not, FAILED when it cannot be read or names no package.
	 */
	int check(String dir) {
		try {
			InputStream in = connect(dir + VERSION_FILE).getInputStream();
			try {
				site.clear();
				site.load(in);
			} finally {
				in.close();
			}
			if (site.getProperty("package", "").trim().length() == 0)
				return FAILED;
			return compareVersion(site.getProperty("version", "").trim(), Config.getString("version")) > 0 ? NEWER : LATEST;
		} catch (Exception e) {
			e.printStackTrace();
			return FAILED;
		}
	}

	/**
	 * Compares dotted versions part by part as numbers; a missing part counts as 0.
	 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].trim().length() > 0 ? Integer.parseInt(parts[i].trim()) : 0;
	}

	static String getDownloadDir() {
		String dir = Config.getString("downloadDir").trim();
		return dir.endsWith("/") ? dir : dir + "/";
	}

	/**
	 * Opens url through the proxy of the settings when useProxy is on.
	 */
	private static URLConnection connect(String url) throws IOException {
		URLConnection conn;
		if (Config.getBoolean("useProxy")) {
			conn = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Config.getString("proxyIP"),
					Integer.parseInt(Config.getString("proxyPort").trim()))));
			if (Config.getBoolean("useAuth")) {
				String auth = Config.getString("proxyUser") + ":" + MD5Util.restore(Config.getString("proxyPassword"));
				conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
			}
		} else {
			conn = new URL(url).openConnection();
		}
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/**
	 * Copies the package into saveDir with a progress window (through a .part file, so that no
	 * partial package is left for the script), then stops the service with StopService15/16, as
	 * the configuration window is chosen, which runs the script. True when the stop has begun.
	 */
	private boolean install(URLConnection conn, String name) {
		File dir = new File(Config.getString("saveDir"));
		if (!dir.isAbsolute())
			dir = new File(System.getProperty("user.dir"), dir.getPath());
		File part = new File(dir, name + ".part");
		UpgradeStopService window = new UpgradeStopService("message.downloading");
		window.setVisible(true);
		try {
			dir.mkdirs();
			long length = conn.getContentLengthLong();
			long done = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					if (length > 0)
						window.progressBar.setValue((int) (done * 100 / length));
				}
			} finally {
				in.close();
				out.close();
			}
			File target = new File(dir, name);
			target.delete();
			if (!part.renameTo(target))
				throw new IOException("cannot rename " + part);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			window.dispose();
			DisplayMessage.showErrorDialog("message.operationfailure", "message.info");
			return false;
		}
		window.progressBar.setValue(100);
		window.dispose();
		if (System.getProperty("java.version").startsWith("1.6")) {
			StopService16 stop = new StopService16();
			stop.setFrame(window);
			stop.start();
		} else {
			StopService15 stop = new StopService15();
			stop.setFrame(window);
			stop.start();
		}
		return true;
	}

	/**
	 * The tray of whichever console runs; null when none does.
	 */
	static UpsTray getTray() {
		if (MyConstants.IS_OS_WINDOWS)
			return MonitorConsole.getConsoleTray();
		if (MyConstants.IS_OS_LINUX || MyConstants.IS_OS_SOLARIS)
			return LinuxMonitorConsole.getConsoleTray();
		return MacMonitorConsole.getMacTray();
	}

	private static void refreshUpgrade(boolean enabled) {
		UpsTray tray = getTray();
		if (tray != null)
			tray.refreshUpgrade(enabled, enabled);
	}
}
