package cn.com.selberel.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.voltronicpower.configure.Config;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartUpgradeTest {

	private String served;

	@Test
	void compareVersionByNumberPerPart() {
		assertTrue(StartUpgrade.compareVersion("1.10.0", "1.9.9") > 0);
		assertTrue(StartUpgrade.compareVersion("1.0.1", "1.1") < 0);
		assertEquals(0, StartUpgrade.compareVersion("1.0", "1.0.0"));
	}

	/** Job 11: the online check against the update site: newer, same, unreachable. */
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
			served = "version=" + Config.getString("version") + "\npackage=upgrade.tar.gz\n";
			assertEquals(StartUpgrade.LATEST, upgrade.check(dir));
		} finally {
			server.stop(0);
		}
		assertEquals(StartUpgrade.FAILED, new StartUpgrade().check(dir));
	}

	/** Job 11, "(exit:upgrade": the install root's runUpgrade.sh runs and records it. */
	@Test
	void runUpgradeRunsTheScript() throws Exception {
		File log = new File(System.getProperty("user.dir"), "log/upgrade.log");
		long before = log.length();
		StartUpgrade.runUpgrade();
		for (int i = 0; i < 100 && log.length() <= before; i++) {
			Thread.sleep(100);
		}
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.substring((int) before).contains("runUpgrade:"), text);
	}
}
