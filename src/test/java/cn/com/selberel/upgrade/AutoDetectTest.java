/*
 * Runs AutoDetect end to end against a local HTTP server on a free port that serves a version.txt
 * announcing 99.0. LinuxMonitorConsole's static consoleTray is replaced, by reflection, with a
 * tray that records the caption passed to the three-argument displayMessage. After turning
 * autoDetect on and pointing downloadDir at the server, the test starts the thread and polls for
 * the recorded caption. The finally block interrupts the thread, clears the tray, stops the server
 * and restores config/ups.properties.
 */
package cn.com.selberel.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.selberel.awt.I18NListener;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.linux.LinuxMonitorConsole;
import cn.com.voltronicpower.configure.Config;

import com.sun.net.httpserver.HttpServer;

import java.awt.TrayIcon.MessageType;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** With autoDetect on, a newer version on the update site is told through the console's tray. */
class AutoDetectTest {

	/**
	 * Volatile because the AutoDetect thread writes it while the test thread polls it.
	 */
	private volatile String told;

	@Test
	void tellsOfANewerVersion() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update/version.txt", ex -> {
			byte[] body = "version=99.0\npackage=upgrade-99.0.tar.gz\n".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		Path ups = Paths.get("config", "ups.properties");
		byte[] saved = Files.readAllBytes(ups);
		Field tray = LinuxMonitorConsole.class.getDeclaredField("consoleTray");
		tray.setAccessible(true);
		tray.set(null, new UpsTray() {
			public void displayMessage(String caption, String text, MessageType type) {
				told = caption;
			}
			public void refreshTrayImg() {}
			public void refreshMonitorNumber(int number) {}
			public void refreshUpgrade(boolean online, boolean manually) {}
			public boolean statusisruning() { return true; }
			public void startMonitor(String flag) {}
			public void stopMonitor(String flag) {}
			public void displayMessage(String message) {}
			public void addToSystemTray() {}
			public void setStartStop(boolean b, boolean c) {}
		});
		AutoDetect detect = new AutoDetect();
		try {
			Config.updateProperty("autoDetect", "true");
			Config.updateProperty("downloadDir", "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
			detect.start();
			// Polls at most 400 times, 100 ms apart, so the check gets about 40 seconds to reach
			// the server and report.
			for (int i = 0; i < 400 && told == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(I18NListener.bd.getString("message.upgradeTitle"), told);
		} finally {
			detect.interrupt();
			tray.set(null, null);
			server.stop(0);
			Files.write(ups, saved);
		}
	}
}
