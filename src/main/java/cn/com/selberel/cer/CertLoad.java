package cn.com.selberel.cer;

import cn.com.selberel.awtcom.AAButton;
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

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Https → Import certificate: a .p12/.pfx/.jks file that opens with the password typed here is
 * copied over the keystore that server.xml's https connector names.
 */
public class CertLoad extends JFrame {

	private static final long serialVersionUID = 4920561183874251470L;

	protected AATextField fileTextField;
	protected JPasswordField passwordField;
	protected AAButton browserBut;
	protected AAButton importBut;
	protected AAButton cancelBut;

	public CertLoad() {
		fileTextField = new AATextField();
		fileTextField.setColumns(24);
		passwordField = new JPasswordField();
		browserBut = new AAButton();
		browserBut.setText("message.browser");
		importBut = new AAButton();
		importBut.setText("message.import");
		cancelBut = new AAButton();
		cancelBut.setText("message.cancel");

		JPanel fields = new JPanel(new GridLayout(0, 2, 8, 8));
		fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		CertificateJFrame.addRow(fields, "message.certfile", fileTextField);
		fields.add(new JPanel());
		fields.add(browserBut);
		CertificateJFrame.addRow(fields, "message.password", passwordField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(importBut);
		buttons.add(cancelBut);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		browserBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileNameExtensionFilter("*.p12, *.pfx, *.jks", "p12", "pfx", "jks"));
				if (chooser.showOpenDialog(CertLoad.this) == JFileChooser.APPROVE_OPTION) {
					fileTextField.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		importBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				importCert();
			}
		});
		cancelBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Import certificate");
		setIconImage(Toolkit.getDefaultToolkit().getImage(MyConstants.getPicPath("tray.gif")));
		pack();
		setLocationRelativeTo(null);
	}

	protected void importCert() {
		File file = new File(fileTextField.getText().trim());
		String password = new String(passwordField.getPassword());
		if (fileTextField.getText().trim().isEmpty() || password.isEmpty()) {
			DisplayMessage.showErrorDialog("message.emptyfield", "message.tiptitle");
			return;
		}
		try {
			HttpsKeystore.load(file, password);
		} catch (Exception e) {
			DisplayMessage.showErrorDialog("message.certnotloaded", e.getMessage(), "message.tiptitle");
			return;
		}
		try {
			Files.copy(file.toPath(), HttpsKeystore.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			DisplayMessage.showErrorDialog("message.operationfailure", e.toString(), "message.tiptitle");
			return;
		}
		if (HttpsKeystore.installed(password)) {
			dispose();
		}
	}
}
