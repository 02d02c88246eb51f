package cn.com.voltronicpower.configure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ConfigTest {

	private final Path file = Config.file("ups.properties").toPath();
	private byte[] saved;

	@BeforeEach
	public void save() throws Exception {
		saved = Files.readAllBytes(file);
	}

	@AfterEach
	public void restore() throws Exception {
		Files.write(file, saved);
	}

	@Test
	public void roundTripThroughTheFile() throws Exception {
		Config.setString("webPort", "8123");
		Config.updateProperty("showNetSNMP", "true");
		Properties pro = new Properties();
		try (FileInputStream in = new FileInputStream(file.toFile())) {
			pro.load(in);
		}
		assertEquals("8123", pro.getProperty("webPort"));
		assertEquals("8123", Config.getString("webPort"));
		assertTrue(Config.getBoolean("showNetSNMP"));
		assertEquals("8005", Config.getString("webShutdownPort"));
		assertEquals("", Config.getString("noSuchKey"));
	}

	@Test
	public void localUrlFollowsPortContextAndHttps() {
		String context = CustomerConfig.getString("RootContext");
		Config.setString("useHttps", "false");
		assertEquals("http://localhost:8080/" + context, SystemEnv.getLocalURL(Config.getString("webPort")));
		Config.setString("useHttps", "true");
		assertEquals("https://localhost:8443/" + context, SystemEnv.getLocalURL("8443"));
	}
}
