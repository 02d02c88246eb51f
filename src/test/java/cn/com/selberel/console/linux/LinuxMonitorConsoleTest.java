/*
 * Starts LinuxMonitorConsole as a separate JVM, built from the compiled classes and lib jars,
 * against a freshly dropped database. It first checks the console's effects: the monitor and web
 * status turn RUNNING, the database is created and port 43654 is bound. A second start must end
 * within a minute and record the web address in the browser log. The rest is driven by screen
 * pixels and mouse clicks on the floating panel: the icon colour, an event window opened by a
 * datagram, panel items that write to the monitor and filemanager logs, and Exit ending the first
 * console. The settings file and the database connection are restored or closed in finally.
 */
package cn.com.selberel.console.linux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The console started as the README starts it, on a display without
 * a tray (so with the floating panel), driven by datagrams and mouse clicks.
 */
class LinuxMonitorConsoleTest {

	private static Process console() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"../classes" + File.pathSeparator + "lib/*", LinuxMonitorConsole.class.getName());
		// Every console run appends to the same log file, so a second start's output follows the
		// first's rather than replacing it.
		return pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("log/console-test.log"))).start();
	}

	private static void click(Robot robot, int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The two-second pause after each click gives the console time to act before the test
		// reads logs or pixels.
		robot.delay(2000);
	}

	private static String log(String name) throws Exception {
		return new String(Files.readAllBytes(new File("log/" + name + ".log").toPath()), "UTF-8");
	}

	/** Whether the area shows the colour (placeholder icons are flat), within 10 s. */
	private static boolean shows(Robot robot, Rectangle area, int rgb) {
		for (int i = 0; i < 20; i++, robot.delay(500)) {
			BufferedImage img = robot.createScreenCapture(area);
			for (int x = 0; x < area.width; x++) {
				for (int y = 0; y < area.height; y++) {
					// A single matching pixel is enough; the alpha byte is masked off, so rgb is
					// compared as 0xRRGGBB.
					if ((img.getRGB(x, y) & 0xffffff) == rgb) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test
	void runsTheMonitorListsEventsAndExits() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Deleting the logs first means every contains check below sees only this run's output,
		// and log/testlog must be made again by the Logs item.
		new File("log/testlog").delete();
		for (String name : new String[] { "browser", "monitor", "filemanager" }) {
			new File("log/" + name + ".log").delete();
		}
		new File("log").mkdirs();
		assertEquals(0, new ProcessBuilder("MySQL/support-files/mysql.server", "start").start().waitFor());
		String db = Config.getString("dbName");
		Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + Config.getString("mysqlPort")
				+ "/?useSSL=false&allowPublicKeyRetrieval=true", Config.getString("dbUser"), Config.getString("dbPassword"));
		// Dropping the database makes the later SCHEMATA query prove that the console itself
		// created it.
		conn.createStatement().executeUpdate("DROP DATABASE IF EXISTS `" + db + "`");
		Path settings = new File("config/ups.properties").toPath();
		// The settings are read before anything runs and written back in finally, because the test
		// sets upsNumber and a panel item may set showNetSNMP.
		byte[] saved = Files.readAllBytes(settings);
		Process first = console();
		try {
			// Startup gets 90 s, polled once a second, until both the monitor port and the web
			// status answer RUNNING.
			long end = System.currentTimeMillis() + 90000;
			while (Cmd.rmiportstatus() != Cmd.RUNNING || Cmd.serverstatusinapprun() != Cmd.RUNNING) {
				assertTrue(System.currentTimeMillis() < end, "the console did not start the monitor");
				Thread.sleep(1000);
			}
			PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?");
			ps.setString(1, db);
			assertTrue(ps.executeQuery().next(), "the console did not create the database");
			assertTrue(Cmd.isBind("43654"));
			// A second console, started while the first runs, must exit within 60 s and log the
			// web address, followed by a newline after the root context.
			assertTrue(console().waitFor(60, TimeUnit.SECONDS), "a second start did not end");
			assertTrue(log("browser").contains("URL: http://localhost:" + Config.getString("webPort") + "/"
					+ CustomerConfig.getString("RootContext") + "\n"), "a second start did not open the web monitor");

			Robot robot = new Robot();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// The panel area is measured back from the bottom-right corner of the screen; with
			// SNMP it is 60 pixels taller, which also moves Exit below from 131 to 191.
			Rectangle panel = new Rectangle(screen.width - 250, screen.height - 280, 158, MyConstants.USE_SNMP ? 234 : 174);
			assertTrue(shows(robot, panel, 0x2E7D32), "the icon does not show the monitored UPS (app_monitor)");
			// Writing upsNumber 0 to the config is expected to change the icon while the console
			// keeps running.
			Config.setString("upsNumber", "0");
			assertTrue(shows(robot, panel, 0xEF8F00), "the icon does not show that no UPS is monitored (app_none)");

			int cx = screen.width / 2, cy = screen.height / 2;
			// The centre pixel is sampled before the event so the test can tell when the event
			// window covers it and when it has gone.
			Object empty = robot.getPixelColor(cx, cy);
			new SystemTrayUDPClient("localhost", 43654).send("(Event:[12-01 10:00:00] UPS on battery13".getBytes("UTF-8"));
			robot.delay(2000);
			assertNotEquals(empty, robot.getPixelColor(cx, cy), "no event window");
			// The event window is 320 high and centred, so (height - 320) / 2 + 299 falls 21
			// pixels above its bottom, on the Close row; on a 1080-pixel screen that is y = 679.
			click(robot, cx, (screen.height - 320) / 2 + 299);
			assertEquals(empty, robot.getPixelColor(cx, cy), "Close left the event window open");

			// Items are clicked halfway across the 158-pixel panel, at x + 79, and 20 pixels apart
			// going down: 31, 51, 71.
			int px = panel.x + 79, py = panel.y;
			click(robot, px, py + 31);
			assertTrue(log("monitor").contains("TEST_MODE#true"));
			click(robot, px, py + 51);
			assertTrue(log("filemanager").contains("/log/testlog (exists)"), "Logs did not open a made log/testlog");
			if (MyConstants.USE_SNMP) {
				click(robot, px, py + 71);
				assertTrue(Config.getBoolean("showNetSNMP"));
				assertTrue(log("monitor").contains("updateVIEWPOWER"));
			}
			click(robot, px, py + (MyConstants.USE_SNMP ? 191 : 131));
			// Only the first console is waited on, since the second has already ended.
			assertTrue(first.waitFor(60, TimeUnit.SECONDS), "Exit did not end the console");
			assertEquals(Cmd.STOPPED, Cmd.rmiportstatus());
		} finally {
			// A console still alive after a failure is killed and its web server stopped, so
			// nothing it started outlives the test.
			if (first.isAlive()) {
				first.destroy();
				Cmd.stopTomcatServerLinux();
			}
			Files.write(settings, saved);
			conn.close();
		}
	}
}
