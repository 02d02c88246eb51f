package cn.com.selberel.console.linux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 7, 15, 16, 17: the console started as a user starts it, on a display without a tray
 * (so with the floating panel), driven by datagrams and mouse clicks.
 */
class LinuxMonitorConsoleTest {

	private static Process console() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"../classes" + File.pathSeparator + "lib/*", LinuxMonitorConsole.class.getName());
		new File("log").mkdirs();
		return pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("log/console-test.log"))).start();
	}

	private static void click(Robot robot, int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(2000);
	}

	@Test
	void runsTheMonitorListsEventsAndExits() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Process first = console();
		try {
			long end = System.currentTimeMillis() + 90000;
			while (Cmd.rmiportstatus() != Cmd.RUNNING || Cmd.serverstatusinapprun() != Cmd.RUNNING) {
				assertTrue(System.currentTimeMillis() < end, "the console did not start the monitor");
				Thread.sleep(1000);
			}
			assertTrue(Cmd.isBind("43654"));
			File browser = new File("log/browser.log");
			long before = browser.length();
			assertTrue(console().waitFor(60, TimeUnit.SECONDS), "a second start did not end");
			assertTrue(browser.length() > before, "a second start did not open the web page");

			Robot robot = new Robot();
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int cx = screen.width / 2, cy = screen.height / 2;
			Object empty = robot.getPixelColor(cx, cy);
			new SystemTrayUDPClient("localhost", 43654).send("(Event:[12-01 10:00:00] UPS on battery13".getBytes("UTF-8"));
			robot.delay(2000);
			assertNotEquals(empty, robot.getPixelColor(cx, cy), "no event window");
			click(robot, cx, (screen.height - 320) / 2 + 299);
			assertEquals(empty, robot.getPixelColor(cx, cy), "Close left the event window open");

			int px = screen.width - 250 + 79, py = screen.height - 280;
			click(robot, px, py + 31);
			assertTrue(new String(Files.readAllBytes(new File("log/monitor.log").toPath()), "UTF-8").contains("TEST_MODE#true"));
			click(robot, px, py + (MyConstants.USE_SNMP ? 191 : 131));
			assertTrue(first.waitFor(60, TimeUnit.SECONDS), "Exit did not end the console");
			assertEquals(Cmd.STOPPED, Cmd.rmiportstatus());
		} finally {
			if (first.isAlive()) {
				first.destroy();
				Cmd.stopTomcatServerLinux();
			}
		}
	}
}
