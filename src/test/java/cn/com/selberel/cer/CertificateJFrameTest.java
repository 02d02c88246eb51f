/*
 * Checks that CertificateJFrame.generate, given an empty organisation field, reports the
 * empty-field message and leaves both the keystore file and its ".new" sibling as they were. A
 * helper thread polls the open windows, reads the message from any showing dialog and disposes of
 * it. Disposing the dialog releases the modal report, so generate can return on the test thread.
 */
package cn.com.selberel.cer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class CertificateJFrameTest {

	@Test
	void generateWithAnEmptyFieldIsReportedAndWritesNothing() throws Exception {
		File keystore = HttpsKeystore.getFile();
		File made = new File(keystore.getPath() + ".new");
		// Existence and modification time are taken before generate so the asserts can show the
		// file was not created, deleted or rewritten; a missing file gives lastModified 0, so that
		// case compares too.
		boolean existed = keystore.exists();
		long modified = keystore.lastModified();
		CertificateJFrame frame = new CertificateJFrame();
		frame.orgTextField.setText("");
		frame.passwordField.setText("secret1");
		final String[] shown = new String[1];
		// The report is a modal dialog, which blocks generate() until this thread closes it.
		Thread closer = new Thread() {
			public void run() {
				while (shown[0] == null) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
							shown[0] = String.valueOf(pane.getMessage());
							w.dispose();
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.start();
		frame.generate();
		// The join waits at most five seconds; if no dialog was seen, shown[0] stays null and the
		// first assert fails.
		closer.join(5000);
		frame.dispose();
		assertEquals(cn.com.selberel.awt.I18NListener.bd.getString("message.emptyfield"), shown[0]);
		assertEquals(existed, keystore.exists());
		assertEquals(modified, keystore.lastModified());
		assertFalse(made.exists());
	}
}
