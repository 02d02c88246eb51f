package cn.com.selberel.upgrade;

import cn.com.selberel.awt.I18NListener;
import cn.com.selberel.awtcom.AALabel;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Upgrade progress window: a line of text (a bundle key) over a progress bar from 0 to 100. The
 * caller shows it and moves the bar.
 */
public class UpgradeStopService extends JFrame {

	private static final long serialVersionUID = 2301741588123489675L;

	public JProgressBar progressBar = new JProgressBar(0, 100);

	public UpgradeStopService(String key) {
		setTitle(I18NListener.bd.getString("message.upgradeTitle"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(MyConstants.getPicPath("tray.gif")));
		AALabel label = new AALabel();
		label.setText(key);
		progressBar.setStringPainted(true);
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.add(label, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		setContentPane(panel);
		setSize(420, 130);
		setResizable(false);
		setLocationRelativeTo(null);
	}
}
