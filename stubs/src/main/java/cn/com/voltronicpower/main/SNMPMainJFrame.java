/*
 * One lazily created window that runSNMPService shows and raises on the event thread; closing it
 * only hides it.
 */
package cn.com.voltronicpower.main;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import cn.com.voltronicpower.constants.MyConstants;

/**
 * Stands in for the separate SNMP Manager program: one plain window, shown on request and
 * hidden when closed.
 */
public class SNMPMainJFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static SNMPMainJFrame instance;

	private SNMPMainJFrame() {
		super(MyConstants.VIEWPOWER_NAME + " SNMP Manager");
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		add(new JLabel("SNMP Manager", SwingConstants.CENTER));
		setSize(400, 300);
		setLocationRelativeTo(null);
	}

	public static synchronized SNMPMainJFrame getInstanse() {
		if (instance == null) {
			instance = new SNMPMainJFrame();
		}
		return instance;
	}

	public static void runSNMPService() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				SNMPMainJFrame frame = getInstanse();
				frame.setVisible(true);
				frame.toFront();
			}
		});
	}
}
