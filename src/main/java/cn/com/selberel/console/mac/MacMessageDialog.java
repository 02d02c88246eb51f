/*
 * Shows a small always-on-top window with a caption and a line of text, closed either by its
 * button or ten seconds after it opens. Each instance keeps at most one such window open at a
 * time. displayMessage stores the two strings and calls showMessage. showMessage first closes any
 * window it opened before, then starts a new java.util.Timer. Both the timer's task and the
 * button's listener call close, which cancels that timer and disposes the frame.
 */
package cn.com.selberel.console.mac;

import cn.com.voltronicpower.constants.MyConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MacMessageDialog {

	private static final long serialVersionUID = 2516042205952988250L;

	private JFrame frame = null;

	private Timer timer = null;

	private String caption;
	
	private String content;
	
	public MacMessageDialog() {
		
	}
	
	public void displayMessage(String caption, String text) {
		this.caption = caption;
		content = text;
		showMessage();
	}

	public void close(Timer timer) {
		timer.cancel();
		frame.dispose();
	}

	public void showMessage() {
		// Closing the previous window also cancels its timer, so that timer's pending ten-second
		// task cannot dispose the new window.
		if (frame != null)
			close(timer);
		timer = new Timer();
		// close the message automatically after 10 seconds
		timer.schedule(new TimerTask() {
			public void run() {
				close(timer);
			}
		}, 10000);
		frame = new JFrame(MyConstants.VIEWPOWER_NAME + " Message");
		frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		JButton closeButton = new JButton("close");
		JPanel panel = new JPanel();
		JLabel label = new JLabel(caption);
		JLabel label2 = new JLabel(content);
		panel.setLayout(new FlowLayout());
		panel.add(label);
		panel.add(label2);
		JPanel panel2 = new JPanel();
		panel2.add(closeButton);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(timer);
			}
		};
		closeButton.addActionListener(listener);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel, BorderLayout.NORTH);
		frame.getContentPane().add(panel2, BorderLayout.SOUTH);
		// Width grows by 8 px per character of caption plus text, so 9 + 8 characters give 136 px;
		// height is fixed at 100.
		frame.setSize((caption.length() + content.length()) * 8, 100);
		frame.setLocation(500, 300);
		frame.setVisible(true);
		frame.setAlwaysOnTop(true);
	}

	public static void main(String[] args) {
		MacMessageDialog d = new MacMessageDialog();
		// The second call closes the first window, leaving only the one showing bbbbbbb.
		d.displayMessage("sdfadfasd", "xxxxxxxx");
		d.displayMessage("sdfadfasd", "bbbbbbb");
	}
}
