package cn.com.selberel.console.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cn.com.selberel.cmd.Cmd;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Mac console starts the database, the monitor and the web server, shows its message
 * window and panel, and Exit on the panel stops them and ends it.
 */
class MacMonitorConsoleTest {

	@Test
	void startsTheMonitorAndExitsFromItsPanel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals(0, new ProcessBuilder("MySQL/support-files/mysql.server", "stop").start().waitFor());
		new File("log").mkdirs();
		Process console = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				"../classes" + File.pathSeparator + "lib/*", MacMonitorConsole.class.getName()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("log/console-test.log"))).start();
		try {
			Robot robot = new Robot();
			// the message window: 500,300 and 8 px a character of "Monitor is starting..." and its text
			Color empty = robot.getPixelColor(510, 350);
			boolean message = false;
			long end = System.currentTimeMillis() + 90000;
			while (Cmd.rmiportstatus() != Cmd.RUNNING || Cmd.serverstatusinapprun() != Cmd.RUNNING) {
				assertTrue(System.currentTimeMillis() < end, "the console did not start the monitor");
				message |= !empty.equals(robot.getPixelColor(510, 350));
				Thread.sleep(500);
			}
			assertTrue(message || !empty.equals(robot.getPixelColor(510, 350)), "no message window");
			new Socket("127.0.0.1", 43306).close();
			// an exec# without its command leaves the console listening: Exit below still ends it
			new SystemTrayUDPClient("localhost", 43654).send("exec#".getBytes("UTF-8"));
			robot.delay(3000);
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			robot.mouseMove(screen.width - 250 + 79, screen.height - 280 + (MyConstants.USE_SNMP ? 151 : 91));
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			assertTrue(console.waitFor(60, TimeUnit.SECONDS), "Exit did not end the console");
			assertEquals(Cmd.STOPPED, Cmd.rmiportstatus());
			assertEquals(Cmd.STOPPED, Cmd.serverstatusinapprun());
		} finally {
			console.destroy();
			Cmd.stopTomcatServerMac();
		}
	}
}
