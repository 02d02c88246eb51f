/*
 * Starts MonitorConsole as its own JVM under a trayer panel at the top right of the screen and
 * drives it with the mouse. It first waits for a balloon message, then sends two datagrams to port
 * 43654 and closes the event window they open. It then uses the tray popup to stop, start and
 * finally exit the monitor, checking Cmd.rmiportstatus after each step. exitMonitor is set to true
 * before the console starts, and config/ups.properties is written back at the end.
 */
package cn.com.selberel.console.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The Windows console started as a user starts it (services through the sc
 * stand-in) under a system tray from trayer, its tray menu clicked with the mouse.
 */
class MonitorConsoleTest {

	/** Opens the popup of the icon at (x, 9) and clicks its item-th item. */
	private static void choose(Robot robot, int x, int item) {
		// A right click at y = 9 falls inside the 24-pixel trayer bar; items are then clicked 60
		// pixels left of the icon, starting at y = 20 and 19 pixels apart, so item 1 is at y = 39.
		robot.mouseMove(x, 9);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		robot.delay(1500);
		robot.mouseMove(x - 60, 20 + 19 * item);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	private static void await(int status, String failure) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		// Polls every 500 ms for up to a minute; assertTrue fails the test with the given message
		// once the deadline passes.
		while (Cmd.rmiportstatus() != status) {
			assertTrue(System.currentTimeMillis() < end, failure);
			Thread.sleep(500);
		}
	}

	@Test
	void startStopAndExitFromTheTray() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Process trayer = null;
		try {
			trayer = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--widthtype", "request",
					"--height", "24").start();
		} catch (Exception e) {
			// If trayer cannot be started, the test is aborted and counts as skipped rather than
			// failed.
			Assumptions.abort("no trayer");
		}
		Path ups = Paths.get("config", "ups.properties");
		byte[] saved = Files.readAllBytes(ups);
		Process console = null;
		try {
			// The option is written before the console starts, so Exit is expected to stop the
			// monitor as well; the final STOPPED assert checks this.
			Config.updateProperty("exitMonitor", "true");
			Robot robot = new Robot();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// The icon is taken to sit 17 pixels in from the right edge, inside trayer's
			// right-aligned area.
			int width = screen.width, x = width - 17;
			// A pixel sampled before start is watched; any change within 20 s counts as the
			// balloon message.
			Color empty = robot.getPixelColor(width - 100, 50);
			console = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					"../classes" + File.pathSeparator + "lib/*", MonitorConsole.class.getName()).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("log/console-test.log"))).start();
			long end = System.currentTimeMillis() + 20000;
			while (empty.equals(robot.getPixelColor(width - 100, 50))) {
				assertTrue(System.currentTimeMillis() < end, "no balloon message");
				Thread.sleep(200);
			}
			await(Cmd.RUNNING, "the console did not start the monitor");
			// an exec# without its command and an event without its end mark: the event is listed
			Color none = robot.getPixelColor(width / 2, screen.height / 2);
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 43654);
			client.send("exec#".getBytes("UTF-8"));
			client.send("(Event:[12-01 10:00:00] UPS on battery".getBytes("UTF-8"));
			client.close();
			robot.delay(2000);
			assertNotEquals(none, robot.getPixelColor(width / 2, screen.height / 2), "no event window");
			// The event window is 320 high and centred, so this y lands 21 pixels above its
			// bottom, on the Close button row.
			robot.mouseMove(width / 2, (screen.height - 320) / 2 + 299);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(4000);
			choose(robot, x, 1);
			await(Cmd.STOPPED, "Stop Monitor did not stop the monitor");
			robot.delay(4000);
			choose(robot, x, 0);
			await(Cmd.RUNNING, "Start Monitor did not start the monitor");
			robot.delay(4000);
			// Exit is the eighth menu item, or the tenth when SNMP is on.
			choose(robot, x, MyConstants.USE_SNMP ? 9 : 7);
			assertTrue(console.waitFor(60, TimeUnit.SECONDS), "Exit did not end the console");
			assertEquals(Cmd.STOPPED, Cmd.rmiportstatus());
		} finally {
			// A console still running is killed and its web server stopped; trayer is then ended
			// and waited for before the settings are written back.
			if (console != null) {
				console.destroy();
				Cmd.stopTomcatServerLinux();
			}
			trayer.destroy();
			trayer.waitFor();
			Files.write(ups, saved);
		}
	}
}
