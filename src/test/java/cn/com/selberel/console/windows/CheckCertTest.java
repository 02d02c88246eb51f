/*
 * Checks MonitorConsole.checkCert against three keystores named by the https connector in
 * tomcat/conf/server.xml: a missing one, one whose certificate has expired, and one valid for 30
 * days. useKeystore makes each keystore with the JDK's keytool and rewrites the connector's
 * keystoreFile and keystorePass. Because of these rewrites, server.xml is saved first and written
 * back in finally.
 */
package cn.com.selberel.console.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.selberel.consoleutil.ModifyTomcatXML;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CheckCertTest {

	private static final File XML = new File("tomcat/conf/server.xml");

	/** Makes tomcat/conf/name with keytool and points the https connector at it. */
	private static void useKeystore(String name, String... validity) throws Exception {
		File file = new File("tomcat/conf/" + name);
		file.delete();
		// With no validity arguments keytool is not run, so the file deleted above stays missing.
		if (validity.length > 0) {
			List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-alias", "t", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore",
					file.getPath(), "-storepass", "secret1", "-keypass", "secret1", "-noprompt"));
			cmd.addAll(Arrays.asList(validity));
			assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
		}
		assertTrue(ModifyTomcatXML.xmlUpdate("keystoreFile", "conf/" + name, "scheme", "https"));
		assertTrue(ModifyTomcatXML.xmlUpdate("keystorePass", "secret1", "scheme", "https"));
	}

	@Test
	void checkCertWantsAKeystoreWithACertificateValidNow() throws Exception {
		byte[] saved = Files.readAllBytes(XML.toPath());
		try {
			useKeystore("test-missing.jks");
			assertFalse(MonitorConsole.checkCert());
			// A start date of -3d with a validity of 1 day gives a certificate that began three
			// days ago and ended two days ago.
			useKeystore("test-expired.jks", "-startdate", "-3d", "-validity", "1");
			assertFalse(MonitorConsole.checkCert());
			useKeystore("test-valid.jks", "-validity", "30");
			assertTrue(MonitorConsole.checkCert());
		} finally {
			Files.write(XML.toPath(), saved);
			// test-missing.jks is never created, so only the other two keystores need removing.
			new File("tomcat/conf/test-expired.jks").delete();
			new File("tomcat/conf/test-valid.jks").delete();
		}
	}
}
