/*
 * Drives ConfigFrame16 without a user. The open helper builds the frame on the event thread, and
 * the ok helper types three ports, presses OK and records then closes any message dialog from a
 * helper thread. config/ups.properties and tomcat/conf/server.xml are saved once before all tests
 * and written back after all of them, since a successful OK may store settings. The tests cover
 * refused port values, proxy settings stored and read back, and focus handling between two invalid
 * proxy fields.
 */
package cn.com.selberel.view;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.selberel.awt.I18NListener;
import cn.com.voltronicpower.configure.Config;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigFrameTest {

	private static final Path UPS = Paths.get("config", "ups.properties");
	private static final Path XML = Paths.get("tomcat", "conf", "server.xml");
	private static byte[] ups;
	private static byte[] xml;

	@BeforeAll
	static void save() throws Exception {
		ups = Files.readAllBytes(UPS);
		xml = Files.readAllBytes(XML);
	}

	@AfterAll
	static void restore() throws Exception {
		Files.write(UPS, ups);
		Files.write(XML, xml);
	}

	private static ConfigFrame16 open() throws Exception {
		ConfigFrame16[] frame = new ConfigFrame16[1];
		// The one-element array carries the frame out of the lambda, which can capture only
		// effectively final locals.
		SwingUtilities.invokeAndWait(() -> frame[0] = ConfigFrame16.getInstance());
		return frame[0];
	}

	/** Presses OK with these ports; returns the message of the dialog it shows (closed here), or null. */
	private static String ok(ConfigFrame16 frame, String web, String shutdown, String ajp) throws Exception {
		frame.webPortTextField.setText(web);
		frame.shutdownportTextField.setText(shutdown);
		frame.ajpportTextField.setText(ajp);
		String[] shown = new String[1];
		boolean[] done = new boolean[1];
		// okButActionPerformed runs on this test thread, so a dialog it shows would hold it. This
		// helper checks every 100 ms, records the message of any showing JDialog (its first
		// component is taken to be a JOptionPane) and disposes that dialog on the event thread.
		Thread closer = new Thread(() -> {
			while (!done[0]) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						shown[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a helper still looping cannot keep the JVM alive.
		closer.setDaemon(true);
		closer.start();
		frame.okButActionPerformed(null);
		// Set once OK returns; the helper stops after its current pass, and join waits for that so
		// shown holds the last message seen.
		done[0] = true;
		closer.join();
		return shown[0];
	}

	@Test
	void refusedPortsChangeNothingAndKeepTheWindow() throws Exception {
		String web = Config.getString("webPort");
		String shutdown = Config.getString("webShutdownPort");
		String ajp = Config.getString("ajpPort");
		String inputError = I18NListener.bd.getString("message.inputerror");
		String used = I18NListener.bd.getString("message.portisUsed");
		ConfigFrame16 frame = open();

		// 80a is not a number and 65536 is one above the highest port, so both give the input
		// error.
		assertEquals(inputError, ok(frame, "80a", shutdown, ajp));
		assertEquals(inputError, ok(frame, web, shutdown, "65536"));
		// Reusing the web port as the AJP port is reported as a port in use.
		assertEquals(used, ok(frame, web, shutdown, web));
		// A UDP socket bound to a free port keeps it busy, so using it as the web port must be
		// refused with the port number after a colon.
		try (DatagramSocket busy = new DatagramSocket(0)) {
			String port = String.valueOf(busy.getLocalPort());
			assertEquals(used + ":" + port, ok(frame, port, shutdown, ajp));
		}
		// After every refusal the window stays open, and neither the stored web port nor
		// server.xml has changed.
		assertTrue(frame.isDisplayable());
		assertEquals(web, Config.getString("webPort"));
		assertArrayEquals(xml, Files.readAllBytes(XML));
		frame.dispose();
	}

	@Test
	void applyStoresProxySettingsAndPasswordReadBack() throws Exception {
		ConfigFrame16 frame = open();
		frame.downloadTextField.setText("http://localhost:1/update/");
		frame.useProxyCheckBox.setSelected(true);
		frame.useAuthCheckBox.setSelected(true);
		frame.hostIPTextField.setText("127.0.0.1");
		frame.portTextField.setText("3128");
		frame.proxyUserTextField.setText("user");
		frame.proxyPasswordField.setText("pa:ss wörd");
		// Unchanged ports pass, so no dialog appears and the window closes.
		assertNull(ok(frame, Config.getString("webPort"), Config.getString("webShutdownPort"), Config.getString("ajpPort")));
		assertFalse(frame.isDisplayable());
		// The password must not be stored as typed, yet reopening must show it intact, including
		// the colon, the space and the non-ASCII letter.
		assertNotEquals("pa:ss wörd", Config.getString("proxyPassword"));

		frame = open();
		assertEquals("http://localhost:1/update/", frame.downloadTextField.getText());
		assertTrue(frame.useAuthCheckBox.isSelected());
		assertEquals("3128", frame.portTextField.getText());
		assertEquals("pa:ss wörd", new String(frame.proxyPasswordField.getPassword()));
		frame.dispose();
	}

	/** Two failing proxy fields: leaving one for the other returns the focus once, not to and fro. */
	@Test
	void failingFieldsDoNotPullTheFocusToAndFro() throws Exception {
		ConfigFrame16 frame = open();
		int[] lost = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.useProxyCheckBox.setSelected(false);
			// Clearing the box and then clicking it leaves it checked with its action listeners
			// run, whatever its earlier state.
			frame.useProxyCheckBox.doClick();
			frame.hostIPTextField.setText("x");
			frame.portTextField.setText("y");
			frame.hostIPTextField.requestFocusInWindow();
		});
		Thread.sleep(1000);
		frame.portTextField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				lost[0]++;
			}
		});
		SwingUtilities.invokeAndWait(() -> frame.portTextField.requestFocusInWindow());
		Thread.sleep(2000);
		// Fewer than three losses in two seconds means the focus did not bounce between the
		// fields, and it must end up back in the host field.
		assertTrue(lost[0] < 3, lost[0] + " focus losses");
		assertSame(frame.hostIPTextField, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
		frame.dispose();
	}
}
