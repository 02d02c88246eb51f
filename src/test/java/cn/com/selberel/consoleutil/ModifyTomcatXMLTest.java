/*
 * Checks ModifyTomcatXML.xmlUpdate against the real tomcat/conf/server.xml under the working
 * directory. The file's bytes are saved first and written back in a finally block, so the test
 * leaves the file as it found it. In between, it edits three elements, expects a fourth edit with
 * no matching element to report false, and reads values back through a DOM parse to confirm that
 * only the chosen attributes changed.
 */
package cn.com.selberel.consoleutil;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ModifyTomcatXMLTest {

	private static final Path XML = Paths.get("tomcat", "conf", "server.xml");

	/** attr of the element whose matchAttr is matchValue in server.xml. */
	private static String read(String attr, String matchAttr, String matchValue) throws Exception {
		// Visits every element in document order and returns the first match, or null when no
		// element has matchAttr equal to matchValue.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(XML.toFile())
				.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (matchValue.equals(element.getAttribute(matchAttr))) {
				return element.getAttribute(attr);
			}
		}
		return null;
	}

	@Test
	void setsTheMarkedElementsOnly() throws Exception {
		byte[] saved = Files.readAllBytes(XML);
		try {
			String ajp = read("port", "protocol", "AJP/1.3");
			assertTrue(ModifyTomcatXML.xmlUpdate("18080", "HTTP/1.1"));
			assertTrue(ModifyTomcatXML.xmlUpdate("18005", "SHUTDOWN"));
			assertTrue(ModifyTomcatXML.xmlUpdate("keystorePass", "secret", "scheme", "https"));
			assertFalse(ModifyTomcatXML.xmlUpdate("port", "1", "scheme", "none"));
			assertEquals("18080", read("port", "protocol", "HTTP/1.1"));
			assertEquals("18005", read("port", "shutdown", "SHUTDOWN"));
			assertEquals("secret", read("keystorePass", "scheme", "https"));
			// An unchanged AJP port shows that the HTTP/1.1 port edit reached only its own
			// element.
			assertEquals(ajp, read("port", "protocol", "AJP/1.3"));
		} finally {
			Files.write(XML, saved);
		}
	}
}
