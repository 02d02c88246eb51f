/*
 * Starts ConfigFrame15 through main, then polls Window.getWindows for up to about 10 seconds until
 * one is showing. It then compares the web port and download fields with the values Config reads
 * from ups.properties and disposes the window.
 */
package cn.com.selberel.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.com.voltronicpower.configure.Config;

import java.awt.Window;

import org.junit.jupiter.api.Test;

/** Main opens the configuration window with the saved values. */
class ConfigFrame15Test {

	@Test
	void mainOpensTheWindowWithTheSavedValues() throws Exception {
		ConfigFrame15.main(new String[0]);
		ConfigFrame15 frame = null;
		for (int i = 0; i < 100 && frame == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ConfigFrame15 && w.isShowing()) {
					frame = (ConfigFrame15) w;
				}
			}
		}
		assertNotNull(frame, "no window");
		assertEquals(Config.getString("webPort"), frame.webPortTextField.getText());
		assertEquals(Config.getString("downloadDir"), frame.downloadTextField.getText());
		frame.dispose();
	}
}
