package cn.com.voltronicpower.configure;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stands in for the main program's settings class: reads and writes
 * <user.dir>/config/ups.properties. Every call reads the file anew, so a value another
 * process wrote is seen at once.
 */
public class Config {

	private static final String FILE = "ups.properties";

	public static String getString(String key) {
		return load(FILE).getProperty(key, "");
	}

	public static boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key).trim());
	}

	public static synchronized void setString(String key, String value) {
		Properties pro = load(FILE);
		pro.setProperty(key, value);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file(FILE));
			pro.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static void updateProperty(String key, String value) {
		setString(key, value);
	}

	static File file(String name) {
		return new File(System.getProperty("user.dir") + File.separator + "config" + File.separator + name);
	}

	/**
	 * An unreadable file gives empty settings (printed), so every key reads as "".
	 */
	static Properties load(String name) {
		Properties pro = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(file(name));
			pro.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return pro;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
