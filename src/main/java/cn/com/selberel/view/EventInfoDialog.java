package cn.com.selberel.view;

import cn.com.selberel.awt.I18NBundle;
import cn.com.selberel.awt.I18NListener;
import cn.com.selberel.awtcom.AAButton;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The window that lists the events the monitor sends to the console. The console fills the text
 * and closes the window through closeButton; a closed window is replaced by a new one.
 */
public class EventInfoDialog extends JDialog implements I18NListener {

	private static final long serialVersionUID = 4127305689120445871L;

	private static EventInfoDialog instance = null;

	public JButton closeButton;

	private JTextArea eventTextPanel;

	public static synchronized EventInfoDialog getInstance() {
		if (instance == null || !instance.isDisplayable()) {
			instance = new EventInfoDialog();
		}
		return instance;
	}

	private EventInfoDialog() {
		eventTextPanel = new JTextArea();
		eventTextPanel.setEditable(false);
		closeButton = new AAButton("message.close");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(eventTextPanel), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		changeLang();
		I18NBundle.register(this);
		setSize(460, 320);
		setLocationRelativeTo(null);
		setAlwaysOnTop(true);
	}

	public JTextArea getEventTextPanel() {
		return eventTextPanel;
	}

	public void changeLang() {
		setTitle(bd.getString("message.event"));
	}
}
