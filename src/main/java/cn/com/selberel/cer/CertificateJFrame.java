package cn.com.selberel.cer;

import cn.com.selberel.awtcom.AAButton;
import cn.com.selberel.awtcom.AALabel;
import cn.com.selberel.awtcom.AATextField;
import cn.com.selberel.view.DisplayMessage;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

/**
 * Https → Generate certificate: makes a self-signed certificate with the JDK's keytool and puts it
 * in place of the keystore that server.xml's https connector names, under the password typed here.
 */
public class CertificateJFrame extends JFrame {

	private static final long serialVersionUID = -3165703870158237391L;

	protected AATextField hostTextField;
	protected AATextField orgTextField;
	protected AATextField daysTextField;
	protected JPasswordField passwordField;
	protected AAButton generateBut;
	protected AAButton cancelBut;

	public CertificateJFrame() {
		hostTextField = new AATextField();
		hostTextField.setText("localhost");
		hostTextField.setColumns(16);
		orgTextField = new AATextField();
		daysTextField = new AATextField();
		daysTextField.setText("365");
		passwordField = new JPasswordField();
		generateBut = new AAButton();
		generateBut.setText("message.generate");
		cancelBut = new AAButton();
		cancelBut.setText("message.cancel");

		JPanel fields = new JPanel(new GridLayout(0, 2, 8, 8));
		fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		addRow(fields, "message.hostname", hostTextField);
		addRow(fields, "message.organization", orgTextField);
		addRow(fields, "message.validitydays", daysTextField);
		addRow(fields, "message.password", passwordField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(generateBut);
		buttons.add(cancelBut);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		generateBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				generate();
			}
		});
		cancelBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Generate certificate");
		setIconImage(Toolkit.getDefaultToolkit().getImage(MyConstants.getPicPath("tray.gif")));
		pack();
		setLocationRelativeTo(null);
	}

	static void addRow(JPanel panel, String key, java.awt.Component field) {
		AALabel label = new AALabel();
		label.setText(key);
		panel.add(label);
		panel.add(field);
	}

	/**
	 * keytool writes into a new file beside the keystore, which replaces the keystore only when
	 * keytool succeeded, so a failure leaves the old certificate in force.
	 */
	protected void generate() {
		String host = hostTextField.getText().trim();
		String org = orgTextField.getText().trim();
		String days = daysTextField.getText().trim();
		String password = new String(passwordField.getPassword());
		if (host.isEmpty() || org.isEmpty() || days.isEmpty() || password.isEmpty()) {
			DisplayMessage.showErrorDialog("message.emptyfield", "message.tiptitle");
			return;
		}
		try {
			File keystore = HttpsKeystore.getFile();
			File made = new File(keystore.getPath() + ".new");
			made.delete();
			File keytool = new File(System.getProperty("java.home"), "bin" + File.separator + "keytool");
			boolean jdkKeytool = keytool.exists() || new File(keytool.getPath() + ".exe").exists();
			ProcessBuilder pb = new ProcessBuilder(jdkKeytool ? keytool.getPath() : "keytool", "-genkeypair",
					"-alias", "tomcat", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + host + ", O=" + org,
					"-validity", days, "-keystore", made.getPath(), "-storepass:env", "CERT_PASS",
					"-keypass:env", "CERT_PASS", "-noprompt");
			// The password goes through the environment, not the command line other users can see.
			pb.environment().put("CERT_PASS", password);
			Process p = pb.redirectErrorStream(true).start();
			Scanner out = new Scanner(p.getInputStream()).useDelimiter("\\A");
			String output = out.hasNext() ? out.next().trim() : "";
			if (p.waitFor() != 0) {
				made.delete();
				DisplayMessage.showErrorDialog("message.operationfailure", output, "message.tiptitle");
				return;
			}
			Files.move(made.toPath(), keystore.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (HttpsKeystore.installed(password)) {
				dispose();
			}
		} catch (Exception e) {
			DisplayMessage.showErrorDialog("message.operationfailure", e.toString(), "message.tiptitle");
		}
	}
}
