/*
 * Tests StartUpgrade's version comparison, its online check against a local HTTP server, and the
 * upgrade script run both directly and through the StopService15 and StopService16 threads. The
 * script tests look only at what log/upgrade.log gained after its length was noted, so earlier
 * entries cannot satisfy them. The online test keeps the served text in a field, so one server can
 * answer first with a newer version and then with the current one. FAILED is checked only after
 * that server has stopped.
 */
package cn.com.selberel.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class StartUpgradeTest {

	/**
	 * Read by the server's handler thread on each request, so it is set before each check call.
	 */
	private String served;

	@Test
	void compareVersionByNumberPerPart() {
		// The test expects parts to compare as numbers: 10 > 9 makes 1.10.0 newer, whereas text
		// order would rank it below 1.9.9.
		assertTrue(StartUpgrade.compareVersion("1.10.0", "1.9.9") > 0);
		assertTrue(StartUpgrade.compareVersion("1.0.1", "1.1") < 0);
		// A missing trailing part is expected to count as zero, so 1.0 equals 1.0.0.
		assertEquals(0, StartUpgrade.compareVersion("1.0", "1.0.0"));
	}

	/** The online check against the update site: newer, same, unreachable. */
	@Test
	void onlineCheckNewerSameUnreachable() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update/version.txt", ex -> {
			byte[] body = served.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String dir = "http://127.0.0.1:" + server.getAddress().getPort() + "/update/";
		try {
			StartUpgrade upgrade = new StartUpgrade();
			served = "version=99.0\npackage=upgrade-99.0.tar.gz\n";
			assertEquals(StartUpgrade.NEWER, upgrade.check(dir));
			// Serving the installed version from ups.properties should count as up to date.
			served = "version=" + Config.getString("version") + "\npackage=upgrade.tar.gz\n";
			assertEquals(StartUpgrade.LATEST, upgrade.check(dir));
		} finally {
			server.stop(0);
		}
		// The port no longer answers, so the check must report FAILED.
		assertEquals(StartUpgrade.FAILED, new StartUpgrade().check(dir));
	}

	/** "(exit:upgrade": the install root's runUpgrade.sh runs and records it. */
	@Test
	void runUpgradeRunsTheScript() throws Exception {
		File log = new File(System.getProperty("user.dir"), "log/upgrade.log");
		long before = log.length();
		StartUpgrade.runUpgrade();
		// Waits up to about 10 seconds for the log to grow, without assuming the script has
		// finished when runUpgrade returns.
		for (int i = 0; i < 100 && log.length() <= before; i++) {
			Thread.sleep(100);
		}
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.substring((int) before).contains("runUpgrade:"), text);
	}

	/**
	 * The stop before an upgrade (StopService15 and 16) runs runUpgrade.sh that its package
	 * left without execute rights, and leaves it writable by its owner alone.
	 */
	@Test
	void stopServiceRunsTheUpgradeScript() throws Exception {
		// Skipped without a display, since creating a JFrame in a headless environment throws
		// HeadlessException.
		assumeFalse(GraphicsEnvironment.isHeadless());
		Path script = Paths.get("runUpgrade.sh");
		File log = new File("log/upgrade.log");
		JFrame frame = new JFrame();
		frame.setBounds(0, 0, 300, 100);
		StopService15 stop15 = new StopService15();
		stop15.setFrame(frame);
		StopService16 stop16 = new StopService16();
		stop16.setFrame(frame);
		try {
			for (Thread stop : new Thread[] { stop15, stop16 }) {
				// Before each run the script loses its execute bits, so a pass shows that each
				// thread can run a script left without execute rights.
				Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rw-r--r--"));
				long before = log.length();
				stop.start();
				stop.join(30000);
				for (int i = 0; i < 100 && log.length() <= before; i++) {
					Thread.sleep(100);
				}
				String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
				assertTrue(text.substring((int) before).contains("runUpgrade:"), text);
				assertFalse(Files.getPosixFilePermissions(script).contains(PosixFilePermission.OTHERS_WRITE));
			}
		} finally {
			// Resets the stopping flag so later tests start with no stop in progress, and gives
			// the script back rwxr-xr-x.
			SystemEnv.stopping = false;
			Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));
		}
	}
}
