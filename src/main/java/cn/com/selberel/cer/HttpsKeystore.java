package cn.com.selberel.cer;

import cn.com.selberel.console.windows.MonitorConsole;
import cn.com.selberel.consoleutil.ModifyTomcatXML;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.selberel.view.DisplayMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The keystore named by the https connector of tomcat/conf/server.xml (keystoreFile, relative to
 * tomcat/ unless absolute) and its keystorePass, as checkCert and both certificate windows use it.
 */
public class HttpsKeystore {

	/** Taken, and written to server.xml, when the https connector names no keystore file. */
	private static final String DEFAULT_FILE = "conf/keystore.jks";

	private static File tomcatDir() {
		return new File(System.getProperty("user.dir"), "tomcat");
	}

	private static Element connector() throws Exception {
		File xml = new File(tomcatDir(), "conf" + File.separator + "server.xml");
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getElementsByTagName("Connector");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if ("https".equals(e.getAttribute("scheme"))) {
				return e;
			}
		}
		throw new FileNotFoundException("no https connector in " + xml);
	}

	public static File getFile() throws Exception {
		String name = connector().getAttribute("keystoreFile");
		File file = new File(name.isEmpty() ? DEFAULT_FILE : name);
		return file.isAbsolute() ? file : new File(tomcatDir(), file.getPath());
	}

	public static String getPass() throws Exception {
		return connector().getAttribute("keystorePass");
	}

	/**
	 * Opens the keystore as the web server does (type JKS, which also reads PKCS12 files); throws
	 * when the file is missing, is no keystore or the password is wrong.
	 */
	public static KeyStore load(File file, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(file);
		try {
			ks.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	/**
	 * Called once a new keystore is in place: stores its password (and the file name when none is
	 * set) in server.xml, lets the console start the monitor again and reports the outcome; true
	 * when all was written.
	 */
	public static boolean installed(String password) {
		try {
			boolean written = ModifyTomcatXML.xmlUpdate("keystorePass", password, "scheme", "https");
			if (connector().getAttribute("keystoreFile").isEmpty()) {
				written &= ModifyTomcatXML.xmlUpdate("keystoreFile", DEFAULT_FILE, "scheme", "https");
			}
			if (!written) {
				DisplayMessage.showErrorDialog("message.operationfailure", "message.tiptitle");
				return false;
			}
			if (MonitorConsole.getConsoleTray() != null) {
				MonitorConsole.getConsoleTray().setCannotStart(false);
			}
			SystemTrayUDPClient client = new SystemTrayUDPClient("localhost", 43654);
			client.send("canStart".getBytes("UTF-8"));
			client.close();
			DisplayMessage.showInfoDialog("message.certinstalled", "message.tiptitle");
			return true;
		} catch (Exception e) {
			DisplayMessage.showErrorDialog("message.operationfailure", e.toString(), "message.tiptitle");
			return false;
		}
	}
}
