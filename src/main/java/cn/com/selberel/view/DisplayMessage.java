/*
 * Shows modal Swing error, info, warning and yes/no dialogs whose message and title are first used
 * as keys looked up through bd, which comes from I18NListener. Each method falls back to showing
 * the raw strings when that lookup throws, for example when a key is missing.
 */
package cn.com.selberel.view;

import cn.com.selberel.awt.I18NListener;

import javax.swing.JOptionPane;

public class DisplayMessage implements I18NListener {

	private static final long serialVersionUID = -7279827345834260965L;

	/**
	 * Only msg1 and title are looked up, and msg2 is appended unchanged after a colon, so ("a",
	 * "detail") shows the looked-up text for "a" followed by ":detail".
	 */
	public static void showErrorDialog(String msg1, String msg2, String title) {
		try {
			JOptionPane.showMessageDialog(null, bd.getString(msg1) + ":" + msg2, bd.getString(title),
					JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, msg1 + ":" + msg2, title, JOptionPane.ERROR_MESSAGE);
		}

	}

	public static void showErrorDialog(String msg, String title) {
		try {
			JOptionPane.showMessageDialog(null, bd.getString(msg), bd.getString(title), JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
		}

	}

	public static void showInfoDialog(String msg, String title) {
		try {
			JOptionPane.showMessageDialog(null, bd.getString(msg), bd.getString(title), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
		}

	}
	
	public static void showWarningDialog(String msg, String title) {
		try {
			JOptionPane.showMessageDialog(null, bd.getString(msg), bd.getString(title), JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, msg, title, JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Returns JOptionPane's YES_OPTION, NO_OPTION or CLOSED_OPTION, and one of the two calls
	 * always overwrites the YES_OPTION default.
	 */
	public static int showConfirmDialog(String msg, String title) {
		int option = JOptionPane.YES_OPTION;
		try {
			option = JOptionPane.showConfirmDialog(null, bd.getString(msg), bd.getString(title),
					JOptionPane.YES_NO_OPTION);
		} catch (Exception e) {
			option = JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION);
		}

		return option;
	}

	/**
	 * Does nothing, since this class caches no text and each dialog looks its strings up again
	 * when it is shown.
	 */
	@Override
	public void changeLang() {
	}
	
}
