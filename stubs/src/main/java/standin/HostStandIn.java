/*
 * Stands in for the product's monitor service and its Tomcat web server, which the console starts
 * and stops through tomcat/bin/*.sh (and sc on Windows) and asks over UDP.
 *   monitor: UDP 41222 answers VP_LINK with monitorOK; getProcessorNumber (41222 or 51222) sends
 *            UPS_NUMBER###<upsNumber of config/ups.properties> to the console at 127.0.0.1:43654;
 *            UDP 51222 also takes stopmonitor (ends), TEST_MODE#true|false, updateVIEWPOWER,
 *            closeAllSNMP (logged).
 *   web:     UDP 41223 answers VP_LINK with tomcatOK; the page /<RootContext> and the files under
 *            tomcat/webapps/ on the HTTP/1.1 connector and the https connector (with its keystore)
 *            of tomcat/conf/server.xml when their port is not 0; a SHUTDOWN line sent by TCP to the
 *            Server shutdown port ends it, as it does Tomcat.
 * Usage: java standin.HostStandIn monitor|web [install root]   (install root: user.dir by default)
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HostStandIn {

	private static File root;

	public static void main(String[] args) throws Exception {
		root = new File(args.length > 1 ? args[1] : System.getProperty("user.dir")).getAbsoluteFile();
		if ("monitor".equals(args[0])) {
			final DatagramSocket link = new DatagramSocket(41222);
			DatagramSocket commands = new DatagramSocket(51222);
			new Thread() {
				public void run() {
					serve(link, "monitorOK");
				}
			}.start();
			log("monitor: UDP 41222, 51222");
			serve(commands, "monitorOK");
		} else {
			web();
		}
	}

	private static void log(String s) {
		System.out.println(new Date() + " " + s);
	}

	private static Properties load(String name) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(root, name));
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	/** Answers VP_LINK with reply; the monitor (reply monitorOK) also takes its commands. */
	private static void serve(DatagramSocket socket, String reply) {
		byte[] buf = new byte[4096];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), "UTF-8").trim();
				log("UDP " + socket.getLocalPort() + " received " + msg);
				if ("VP_LINK".equals(msg)) {
					byte[] b = reply.getBytes("UTF-8");
					socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				} else if (!"monitorOK".equals(reply)) {
					continue;
				} else if ("getProcessorNumber".equals(msg)) {
					String n = load("config/ups.properties").getProperty("upsNumber", "0").trim();
					byte[] b = ("UPS_NUMBER###" + n).getBytes("UTF-8");
					socket.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 43654));
				} else if ("stopmonitor".equals(msg) && socket.getLocalPort() == 51222) {
					log("monitor stopped");
					System.exit(0);
				}
			} catch (Exception e) {
				log(e.toString());
			}
		}
	}

	/** The attributes of each element of the given name in the xml text. */
	private static List<Map<String, String>> elements(String xml, String name) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Matcher m = Pattern.compile("<" + name + "\\s([^>]*)>").matcher(xml);
		while (m.find()) {
			Map<String, String> attrs = new HashMap<String, String>();
			Matcher a = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"").matcher(m.group(1));
			while (a.find()) {
				attrs.put(a.group(1), a.group(2));
			}
			list.add(attrs);
		}
		return list;
	}

	private static void web() throws Exception {
		String xml = new String(Files.readAllBytes(new File(root, "tomcat/conf/server.xml").toPath()), "UTF-8")
				.replaceAll("(?s)<!--.*?-->", "");
		final Map<String, String> server = elements(xml, "Server").get(0);
		final DatagramSocket link = new DatagramSocket(41223);
		final List<HttpServer> servers = new ArrayList<HttpServer>();
		for (Map<String, String> c : elements(xml, "Connector")) {
			int port = Integer.parseInt(c.get("port"));
			// Connectors with port 0 are skipped here, whereas Tomcat gives such a connector a
			// free port chosen at random.
			if (port == 0) {
				continue;
			}
			if ("https".equals(c.get("scheme"))) {
				SSLContext ctx;
				try {
					ctx = ssl(c);
				} catch (Exception e) {
					log("web: https connector " + port + " not started: " + e);
					continue;
				}
				HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ctx));
				servers.add(https);
			} else if ("HTTP/1.1".equals(c.get("protocol"))) {
				servers.add(HttpServer.create(new InetSocketAddress(port), 0));
			} else {
				continue;
			}
			log("web: " + ("https".equals(c.get("scheme")) ? "https" : "http") + " port " + port);
		}
		// A shutdown port of -1, which turns the port off in Tomcat, makes this ServerSocket throw
		// before any HTTP server has started.
		ServerSocket shutdown = new ServerSocket(Integer.parseInt(server.get("port")), 1,
				InetAddress.getByName("127.0.0.1"));
		for (HttpServer s : servers) {
			s.createContext("/", ex -> handle(ex));
			s.start();
		}
		Thread udp = new Thread() {
			public void run() {
				serve(link, "tomcatOK");
			}
		};
		udp.setDaemon(true);
		udp.start();
		log("web: UDP 41223, shutdown port " + server.get("port"));
		while (true) {
			Socket s = shutdown.accept();
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			s.close();
			if (line != null && line.trim().equals(server.get("shutdown"))) {
				break;
			}
		}
		for (HttpServer s : servers) {
			s.stop(0);
		}
		log("web stopped");
		System.exit(0);
	}

	private static SSLContext ssl(Map<String, String> c) throws Exception {
		char[] pass = c.get("keystorePass").toCharArray();
		File file = new File(c.get("keystoreFile"));
		if (!file.isAbsolute()) {
			file = new File(root, "tomcat/" + c.get("keystoreFile"));
		}
		// The keystoreType attribute, which Tomcat honours, is not read here; the JDK's default
		// keystore type is always used.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(file);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Properties customer = load("config/customer.properties");
			String context = "/" + customer.getProperty("RootContext", "");
			File base = new File(root, "tomcat/webapps").getCanonicalFile();
			// Paths map straight onto tomcat/webapps, so /index.html is served from
			// webapps/index.html rather than Tomcat's webapps/ROOT/index.html, and a folder gives
			// 404 with no welcome-file lookup.
			File f = new File(base, path).getCanonicalFile();
			int code = 200;
			byte[] body;
			String type;
			if (path.equals(context) || path.startsWith(context + "/")) {
				String name = customer.getProperty("CustomerName", "");
				body = ("<html><head><title>" + name + "</title></head><body><h1>" + name
						+ " web monitor</h1><p>Monitor service: " + (monitorRunning() ? "running" : "not running")
						+ "</p></body></html>").getBytes("UTF-8");
				type = "text/html; charset=UTF-8";
			} else if (f.isFile() && f.getPath().startsWith(base.getPath() + File.separator)) {
				body = Files.readAllBytes(f.toPath());
				type = URLConnection.guessContentTypeFromName(f.getName());
			} else {
				code = 404;
				body = ("Not found: " + path).getBytes("UTF-8");
				type = "text/plain";
			}
			log("web: " + ex.getRequestMethod() + " " + path + " " + code);
			ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			boolean head = "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(code, head ? -1 : body.length);
			if (!head) {
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			log(e.toString());
		} finally {
			ex.close();
		}
	}

	private static boolean monitorRunning() {
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
			s.setSoTimeout(1000);
			byte[] b = "VP_LINK".getBytes("UTF-8");
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 41222));
			DatagramPacket p = new DatagramPacket(new byte[64], 64);
			s.receive(p);
			return "monitorOK".equals(new String(p.getData(), 0, p.getLength(), "UTF-8"));
		} catch (Exception e) {
			return false;
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}
}
