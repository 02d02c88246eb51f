package cn.com.voltronicpower.constants;

import java.net.URL;

import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;

/**
 * Stands in for the main program's constants class: the operating system flags, the SNMP
 * switch, the product name shown in windows, and the tray and window icons (resources under
 * /images/, as URLs for Toolkit.getImage and ImageIcon).
 */
public class MyConstants {

	private static final String OS_NAME = System.getProperty("os.name", "");

	public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("Windows");

	public static final boolean IS_OS_LINUX = OS_NAME.startsWith("Linux");

	public static final boolean IS_OS_SOLARIS = OS_NAME.startsWith("SunOS") || OS_NAME.startsWith("Solaris");

	public static final boolean IS_OS_MAC = OS_NAME.startsWith("Mac");

	public static final boolean IS_OS_MAC_OSX = OS_NAME.startsWith("Mac OS X");

	public static final boolean USE_SNMP = Config.getBoolean("useSnmp");

	public static final String VIEWPOWER_NAME = CustomerConfig.getString("CustomerName");

	public static URL getPicPath(String name) {
		return MyConstants.class.getResource("/images/" + name);
	}

	public static URL getMonitorDown() {
		return getPicPath("monitor_down.png");
	}

	public static URL getServerNone() {
		return getPicPath("server_none.png");
	}

	public static URL getServerMonitor() {
		return getPicPath("server_monitor.png");
	}

	public static URL getAppNone() {
		return getPicPath("app_none.png");
	}

	public static URL getAppMonitor() {
		return getPicPath("app_monitor.png");
	}
}
