package cn.com.selberel.consoleutil;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Edits <user.dir>/tomcat/conf/server.xml, the web server's ports and https connector.
 */
public class ModifyTomcatXML {

	/**
	 * Sets the port of the element marked by marker: "SHUTDOWN" is the Server element's shutdown
	 * command, any other marker ("HTTP/1.1", "AJP/1.3") a connector's protocol.
	 */
	public static boolean xmlUpdate(String value, String marker) {
		if ("SHUTDOWN".equals(marker)) {
			return xmlUpdate("port", value, "shutdown", marker);
		}
		return xmlUpdate("port", value, "protocol", marker);
	}

	/**
	 * Sets attr to value on every element whose matchAttr is matchValue. True when at least one
	 * element matched and the file was written; false when none matched or on any error.
	 */
	public static boolean xmlUpdate(String attr, String value, String matchAttr, String matchValue) {
		try {
			File file = new File(System.getProperty("user.dir") + File.separator + "tomcat"
					+ File.separator + "conf" + File.separator + "server.xml");
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			doc.setXmlStandalone(true);
			boolean found = false;
			NodeList nodes = doc.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				if (matchValue.equals(element.getAttribute(matchAttr))) {
					element.setAttribute(attr, value);
					found = true;
				}
			}
			if (!found) {
				return false;
			}
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(doc), new StreamResult(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
