package cn.com.voltronicpower;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;
import cn.com.voltronicpower.utilities.Log;

/**
 * Stands in for the main program's start class: only the database set-up the consoles run
 * after MySQL has started.
 */
public class StartMain {

	private static final Log logger = new Log();

	/**
	 * Creates the database named by dbName on 127.0.0.1:mysqlPort when it is missing.
	 * Failures are logged, never thrown: the console goes on without it.
	 */
	public static void createDatabaseifneed() {
		String dbName = Config.getString("dbName").trim();
		// A name cannot be a statement parameter, so only a plain word is taken.
		if (!dbName.matches("\\w+")) {
			logger.info("Database not created: invalid dbName '" + dbName + "'");
			return;
		}
		String port = Config.getString("mysqlPort").trim();
		if (port.length() == 0) {
			port = CustomerConfig.getString("mysqlPort").trim();
		}
		String url = "jdbc:mysql://127.0.0.1:" + port + "/?connectTimeout=5000&useSSL=false&allowPublicKeyRetrieval=true";
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url, Config.getString("dbUser"), Config.getString("dbPassword"));
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + dbName + "`");
			st.close();
			logger.info("Database ready: " + dbName);
		} catch (Exception e) {
			logger.info("Database not created: " + e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
