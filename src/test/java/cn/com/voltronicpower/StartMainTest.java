package cn.com.voltronicpower;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import cn.com.selberel.cmd.Cmd;
import cn.com.voltronicpower.configure.Config;

public class StartMainTest {

	private static Connection connect() throws Exception {
		if (new File("MySQL/support-files/mysql.server").exists()) {
			Cmd.macStartMySql();
		}
		String url = "jdbc:mysql://127.0.0.1:" + Config.getString("mysqlPort") + "/?useSSL=false&allowPublicKeyRetrieval=true";
		Exception last = null;
		for (int i = 0; i < 60; i++) {
			try {
				return DriverManager.getConnection(url, Config.getString("dbUser"), Config.getString("dbPassword"));
			} catch (Exception e) {
				last = e;
				Thread.sleep(500);
			}
		}
		throw last;
	}

	private static int count(Connection conn, String name) throws Exception {
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void createsTheMissingDatabaseAndRefusesOddNames() throws Exception {
		Path file = new File("config/ups.properties").toPath();
		byte[] saved = Files.readAllBytes(file);
		try (Connection conn = connect()) {
			conn.createStatement().executeUpdate("DROP DATABASE IF EXISTS `ups_console_test`");
			Config.setString("dbName", "ups_console_test");
			StartMain.createDatabaseifneed();
			assertEquals(1, count(conn, "ups_console_test"));
			StartMain.createDatabaseifneed();
			Config.setString("dbName", "x`; DROP DATABASE ups_console_test; --");
			StartMain.createDatabaseifneed();
			assertEquals(1, count(conn, "ups_console_test"));
			conn.createStatement().executeUpdate("DROP DATABASE `ups_console_test`");
		} finally {
			Files.write(file, saved);
		}
	}
}
