package com.apple.eio;

import java.io.IOException;

/**
 * Stands in for the Mac JDK's file manager class, whose openURL the consoles call (by reflection)
 * to show a page in the default browser: here the browser is the "firefox" command on PATH.
 */
public class FileManager {

	public static void openURL(String url) throws IOException {
		Runtime.getRuntime().exec(new String[] { "firefox", url });
	}
}
