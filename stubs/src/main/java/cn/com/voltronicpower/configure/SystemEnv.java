package cn.com.voltronicpower.configure;

/**
 * Stands in for the main program's run-time state class: the stopping flags and the local
 * address of the web page.
 */
public class SystemEnv {

	public static volatile boolean stopping = false;

	public static volatile int stoped = 0;

	/**
	 * http(s)://localhost:<port>/<RootContext>, https when useHttps is on.
	 */
	public static String getLocalURL(String port) {
		String scheme = Config.getBoolean("useHttps") ? "https" : "http";
		return scheme + "://localhost:" + port.trim() + "/" + CustomerConfig.getString("RootContext");
	}
}
