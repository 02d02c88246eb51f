/*
 * Checks language switching. The tray's changeLanguage retranslates an open ConfigFrame15 and the
 * next one created, and an unknown code falls back to English. DisplayMessage's error dialog shows
 * German text. After each test English is restored, and an empty invokeAndWait lets queued label
 * updates finish.
 */
package cn.com.selberel.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.selberel.awt.I18NBundle;
import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.linux.LinuxConsoleTray;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanguageTest {

	@AfterEach
	void english() throws Exception {
		I18NBundle.changeUS();
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** "(language:de_DE" as the console hands it to the tray, then an unknown language. */
	@Test
	void languageMessageTranslatesOpenAndNextWindow() throws Exception {
		UpsTray tray = new LinuxConsoleTray();
		ConfigFrame15 open = ConfigFrame15.getInstance();
		try {
			assertEquals("Web Port", open.webPortLabel.getText());
			// substring(10) cuts off "(language:", passing de_DE just as the console does.
			tray.changeLanguage("(language:de_DE".substring(10));
			// The empty task returns only after the label updates queued on the event thread have
			// run.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals("Web-Port", open.webPortLabel.getText());
			open.dispose();
			open = ConfigFrame15.getInstance();
			assertEquals("Abbrechen", open.cancelBut.getText());
			tray.changeLanguage("xx_XX");
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals("Web Port", open.webPortLabel.getText());
		} finally {
			open.dispose();
		}
	}

	/** The dialog shows the translated message and title, the detail as given. */
	@Test
	void dialogShowsTranslatedText() throws Exception {
		I18NBundle.changeDE();
		// Runs on its own thread so the test thread stays free to find and dispose the dialog; the
		// join then waits for the call to return.
		Thread shower = new Thread(() -> DisplayMessage.showErrorDialog("message.portisUsed", "8080",
				"message.tiptitle"));
		shower.start();
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		dialog.dispose();
		shower.join(5000);
		assertEquals("Hinweis", dialog.getTitle());
		// The key is translated, and the detail 8080 is appended after a colon.
		assertEquals("Der Port wird bereits verwendet:8080", pane.getMessage());
	}
}
