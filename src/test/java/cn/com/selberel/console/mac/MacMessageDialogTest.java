/*
 * Runs MacMessageDialog.main, then visits every showing frame whose title is
 * MyConstants.VIEWPOWER_NAME followed by " Message". For each one it reads the label that is the
 * second component of the first panel and closes the frame with a WINDOW_CLOSING event. Only one
 * such frame may be found, and it must hold the second text.
 */
package cn.com.selberel.console.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import cn.com.voltronicpower.constants.MyConstants;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** Main shows two messages, the second replacing the first; its title bar closes it alone. */
class MacMessageDialogTest {

	@Test
	void theSecondMessageReplacesTheFirst() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		MacMessageDialog.main(new String[0]);
		List<String> shown = new ArrayList<String>();
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f.getTitle().equals(MyConstants.VIEWPOWER_NAME + " Message")) {
				shown.add(((JLabel) ((JPanel) ((JFrame) f).getContentPane().getComponent(0)).getComponent(1)).getText());
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
				// isDisplayable is false once the frame is disposed, so this shows that the
				// closing event disposes of the frame.
				assertFalse(f.isDisplayable());
			}
		}
		assertEquals(Arrays.asList("bbbbbbb"), shown);
	}
}
