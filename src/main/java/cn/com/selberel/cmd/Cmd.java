package cn.com.selberel.cmd;

import cn.com.selberel.consoleutil.TextUDPClient;
import cn.com.selberel.socket.DatagramServer;
import cn.com.selberel.socket.SystemTrayUDPClient;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.CustomerConfig;
import cn.com.voltronicpower.constants.MyConstants;
import cn.com.voltronicpower.utilities.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Cmd {
	protected static final Log logger = new Log();
	/**
	 * Every Windows, Mac and Solaris path below is built from the working directory, so the
	 * process must be launched from the install root.
	 */
	private static final String DIR = System.getProperty("user.dir");
    
	private static final String STARTTOMCAT = "sc start upsProTomcat";
	private static final String STOPTOMCAT = "sc stop upsProTomcat";
	private static final String QUERYSERVER = "sc query upsProTomcat";
	private static final String STARTTOMCATINAPP = "\"" + DIR
			+ "\\tomcat\\bin\\startup.bat\"";
	private static final String STOPTOMCATINAPP = "\"" + DIR
			+ "\\tomcat\\bin\\shutdown.bat\"";
	private static final String DAEMONSTART = "\"" + DIR
			+ "\\console\\upsProTray.exe\" start";
	private static final String DAEMONCHANGE = "\"" + DIR
			+ "\\console\\upsProTray.exe\" change";
	private static final String DAEMONSTOP = "\"" + DIR
			+ "\\console\\upsProTray.exe\" stop";

	private static final String STARTMONITOR = "sc start upsProMonitor";
	private static final String STOPMONITOR = "sc stop upsProMonitor";
	private static final String QUERYUPSMONITOR_STATUS = "sc query upsProMonitor";

	private static final String MYSQLMYINI = "\"" + DIR + "\\MySQL\\my.ini\"";
	private static final String MYSQLFILE = "\"" + DIR + "\\MySQL\\bin\\mysqld.exe\"";
	private static final String STARTMYSQL = "sc start upsProMySQL";
	private static final String STOPMYSQL = "sc stop upsProMySQL";
	private static final String QUERYMYSQL = "sc query upsProMySQL";
	/**
	 * MYSQLFILE and MYSQLMYINI already carry their own quotes.
	 */
	private static final String STARTMYSQLINAPP = "" + MYSQLFILE + " --console";
	private static final String SERVERSTATUSINAPP = "netstat -a";

	private static final String LINUX_STARTTOMCAT = DIR + "/tomcat/bin/start.sh";
	private static final String LINUX_STOPTOMCAT = DIR + "/tomcat/bin/stop.sh";
	private static final String LINUX_START_MYSQL = File.separator + "usr" + File.separator + "local" + File.separator
			+ "vpmysql" + File.separator + "support-files" + File.separator + "mysql.server start";
	private static final String LINUX_STOP_MYSQL = File.separator + "usr" + File.separator + "local" + File.separator
			+ "vpmysql" + File.separator + "support-files" + File.separator + "mysql.server stop";
	private static final String LINUX_QUERY_MYSQLSTATUS = "lsof -i:43306|grep LISTEN|grep 43306";
	
	private static final String SOLARIS_START_MYSQL = DIR + File.separator + "MySQL" + File.separator + "support-files" + File.separator + "mysql.server start";
	private static final String SOLARIS_STOP_MYSQL = DIR + File.separator + "MySQL" + File.separator + "support-files" + File.separator + "mysql.server stop";


	private static final String MAC_STARTTOMCAT = DIR + "/tomcat/bin/startup.sh";
	private static final String MAC_STOPTOMCAT = DIR + "/tomcat/bin/shutdown.sh";
	private static final String MAC_START_MYSQL = DIR + File.separator + "MySQL" + File.separator + "support-files" + File.separator + "mysql.server start";
	private static final String MAC_STOP_MYSQL = DIR + File.separator + "MySQL" + File.separator + "support-files" + File.separator + "mysql.server stop";
	private static final String MAC_QUERY_MYSQLSTATUS = "netstat -an|grep LISTEN|grep 43306";

	/**
	 * These values equal the numeric codes printed after "STATE :" by sc query, which parsing
	 * matches as ": 4 ", ": 3 " and so on.
	 */
	public static final int RUNNING = 4;

	public static final int STOP_PENDING = 3;

	public static final int START_PENDING = 2;

	public static final int STOPPED = 1;
	
    public static final int NOTEXIST = 1060;

    /**
     * Kept outside the 1 to 4 range so it cannot be confused with a service state.
     */
    public static final int INSTALLED = 5000;

	public static int startserver() {
		return parsingbuffer(STARTTOMCAT);
	}

	public static int queryUPSMonitorServiceStatus() {
		return parsingbuffer(QUERYUPSMONITOR_STATUS);
	}

	public static void startUPSMonitorService() {
		try {
			execnoreturn(STARTMONITOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startUPSMonitorApp() {
	}

	public static void stopUPSMonitorService() {
		try {
			execnoreturn(STOPMONITOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startserverinapp() {
		try {
			execnoreturn(STARTTOMCATINAPP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startTomcatServerLinux() {
		try {
			execnoreturn(LINUX_STARTTOMCAT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startTomcatServerMac() {
		try {
			execnoreturn(MAC_STARTTOMCAT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	



	public static int stopserver() {
		return parsingbuffer(STOPTOMCAT);
	}

	public static int startmysql() {
		return parsingbuffer(STARTMYSQL);
	}

	public static int stopmysql() {
		return parsingbuffer(STOPMYSQL);
	}

	public static void linuxStartMysql() {
		try {
			execnoreturnLinux(LINUX_START_MYSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void linuxStopMysql() {
		try {
			execnoreturnLinux(LINUX_STOP_MYSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void solarisStartMysql() {
		try {
			execnoreturnLinux(SOLARIS_START_MYSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void solarisStopMysql() {
		try {
			execnoreturnLinux(SOLARIS_STOP_MYSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The port is passed as text and must also appear in the command's own grep.
	 */
	public static int linuxQueryMySqlStatus() {
        return parsingbufferinappLinux(LINUX_QUERY_MYSQLSTATUS, "43306");
    }

	public static void macStartMySql() {
		try {
			execnoreturnbutlog(MAC_START_MYSQL);
			logger.info("path:" + MAC_START_MYSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void macStopMySql() {
		try {
			execnoreturn(MAC_STOP_MYSQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int macQueryMySqlStatus() {
		return parsingbufferinappLinux(MAC_QUERY_MYSQLSTATUS, "43306");
	}

	public static void startmysqlinapp() {
		try {
			execnoreturn(STARTMYSQLINAPP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopmysqlinapp() {

	}

	public static void stopserverinapp() {
		try {
			execnoreturn(STOPTOMCATINAPP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopTomcatServerLinux() {
		try {
			execnoreturn(LINUX_STOPTOMCAT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopTomcatServerMac() {
		try {
			execnoreturn(MAC_STOPTOMCAT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static int registerMySqlService() {
		String command = MYSQLFILE + " -install " + "upsProMySQL"
				+ " --defaults-file=" + MYSQLMYINI;
		System.out.println(command);
		// Installs only when the service is reported as not existing. An already registered
		// service, in any state, gives -1.
		if (mysqlstatus() != NOTEXIST)
			return -1;
		if (parsingbuffer(command) == INSTALLED)
			return INSTALLED;
		return -1;
	}

	public static int serverstatus() {
		return parsingbuffer(QUERYSERVER);
	}

	public static int mysqlstatus() {
		return parsingbuffer(QUERYMYSQL);
	}
	
	
	/**
	 * The CustomerConfig value is kept, untrimmed, only when Config.getString throws.
	 */
	public static int mysqlstatusinapp() {
		String dataServerPort = CustomerConfig.getString("mysqlPort");
		try {
			dataServerPort = Config.getString("mysqlPort").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parsingbufferinapp(SERVERSTATUSINAPP, dataServerPort);
	}

	/**
	 * RUNNING only when the reply on UDP port 41223 is exactly "tomcatOK". Any exception,
	 * including no reply, gives STOPPED.
	 */
	public static int serverstatusinapprun() {
		int result = STOPPED;
		SystemTrayUDPClient client = null;
		try {
			client = new SystemTrayUDPClient("localhost", 41223);
			client.send("VP_LINK".getBytes("UTF-8"));
			String str = client.receiveString();
			if ("tomcatOK".equals(str)) {
				result = RUNNING;
			} else {
				result = STOPPED;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (client != null) {
				client.close();
				client = null;
			}
		}
		return result;
	}

	/**
	 * RUNNING only when the reply from port 41222 is exactly "monitorOK". Any exception gives
	 * STOPPED.
	 */
	public static synchronized int rmiportstatus() {
		int result = STOPPED;
		TextUDPClient c = new TextUDPClient("localhost", 41222);
		try {
			c.send("VP_LINK");
			String str = c.receive();
			if ("monitorOK".equals(str)) {
				result = RUNNING;
			} else {
				result = STOPPED;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if(c != null){
				c.disconnect();
				c = null;
			}
		}
		return result;
	}

	public static int serverstatusinappstop() {
		int result = STOPPED;
		SystemTrayUDPClient client = null;
		try {
			client = new SystemTrayUDPClient("localhost", 41223);
			client.send("VP_LINK".getBytes("UTF-8"));
			String str = client.receiveString();
			if ("tomcatOK".equals(str)) {
				result = RUNNING;
			} else {
				result = STOPPED;
			}
		} catch (Exception e) {
			return result;
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return result;
	}
	
	private static int parsingbufferinapp(String command, String strport) {
		int state = STOPPED;
		BufferedReader bufferedreader = null;
		Process pro = null;
		pro = execmd_pro(command);
		if (pro == null)
			return state;
		bufferedreader = new BufferedReader(new InputStreamReader(pro
				.getInputStream()));

		StreamClear tc = new StreamClear(pro.getErrorStream());
		tc.start();
		state = parsinginapp(bufferedreader, strport);
		return state;
	}

	protected static int parsingbufferinappLinux(String command, String strport) {
		int state = STOPPED;
		BufferedReader bufferedreader = null;
		Process pro = null;
		try {
			// Runs through sh -c so the pipes and grep in the command are interpreted by the
			// shell.
			pro = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
			pro.waitFor();
		} catch (Exception e) {
		}
		bufferedreader = new BufferedReader(new InputStreamReader(pro
				.getInputStream()));

		StreamClear tc = new StreamClear(pro.getErrorStream());
		tc.start();
		state = parsinginapp(bufferedreader, strport);
		return state;
	}

	/**
	 * Does not wait for the command. Both output streams are drained on separate threads so the
	 * child does not stall on a full pipe. A command that fails to start is printed, not thrown.
	 */
	public static void execnoreturn(String cmd) throws Exception{
		try {
			Process pro = execmd_pro(cmd);
			StreamClear tc = new StreamClear(pro.getErrorStream());
			tc.start();
			StreamClear tc2 = new StreamClear(pro.getInputStream());
			tc2.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Blocks until the command closes its standard output, logging each line.
	 */
	public static void execnoreturnbutlog(String cmd) throws Exception{
		BufferedReader bufferedreader = null;
		String readline = null;
		try {
			Process pro = execmd_pro(cmd);
			bufferedreader = new BufferedReader(new InputStreamReader(pro
					.getInputStream()));

			StreamClear tc = new StreamClear(pro.getErrorStream());
			tc.start();
		} catch (Exception e) {
			logger.info(e.getMessage());
			e.printStackTrace();
		}

		while (bufferedreader != null && (readline = bufferedreader.readLine()) != null) {
			logger.info(readline);
		}
	}

	/**
	 * Runs through sh -c so "mysql.server start" is split into script and argument by the shell,
	 * and blocks until the command exits.
	 */
	public static void execnoreturnLinux(String cmd) throws Exception{
		try {
			Process pro = Runtime.getRuntime().exec(new String[] { "sh", "-c",
					cmd });
			StreamClear tc = new StreamClear(pro.getErrorStream());
			tc.start();
			StreamClear tc2 = new StreamClear(pro.getInputStream());
			tc2.start();
			pro.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns -1 when the command cannot be started, because execmd_pro then returns null and
	 * getInputStream throws inside the try.
	 */
	private static int parsingbuffer(String cmd) {
		int state = STOPPED;
		BufferedReader bufferedreader = null;
		Process pro = null;

		try {
			pro = execmd_pro(cmd);
			bufferedreader = new BufferedReader(new InputStreamReader(pro
					.getInputStream()));

			StreamClear tc = new StreamClear(pro.getErrorStream());
			tc.start();

		} catch (Exception e) {
			e.printStackTrace();
			state = -1;
			return state;
		}

		state = parsing(bufferedreader);
		return state;
	}

	private static int parsinginapp(BufferedReader bufferedreader, String strport) {
		int state = STOPPED;
		String readline = null;
		try {
			while (((readline = bufferedreader.readLine()) != null)) {
				// Windows netstat prints LISTENING; other systems print LISTEN.
				String listenMarker = "LISTENING";
				if(MyConstants.IS_OS_WINDOWS){
					listenMarker = "LISTENING";
				}else{
					listenMarker = "LISTEN";
				}
				// The port is matched whole, after the ':' or '.' that ends the address.
				if ((readline.indexOf(listenMarker) != -1)
						&& readline.matches(".*[:.]" + strport + "(\\D.*)?")) {
					state = RUNNING;
					break;
				}
			}
			while ((readline = bufferedreader.readLine()) != null) {
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (bufferedreader != null)
					bufferedreader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	private static Process execmd_pro(String cmdstr) {
		Process pro = null;
		try {

			pro = Runtime.getRuntime().exec(cmdstr);

		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		return pro;
	}

	// Stops at the first line that decides the result; the rest of the output is drained.
	private static int parsing(BufferedReader bufferedreader) {
		// Stays 0 on empty output or when the state line matches none of the four codes, which
		// callers can tell apart from STOPPED (1).
		int state = 0;
		String readline = null;
		int lines = 0;
		try {
			while ((readline = bufferedreader.readLine()) != null) {
				if (readline.indexOf(":") != -1)
					lines++;
				System.out.println(readline + " lines=" + lines);
				// The third line containing a colon also counts as the state line, so output whose
				// label is not "STATE" is still read from its number, e.g. "STATE : 4 RUNNING"
				// gives RUNNING through ": 4 ".
				if ((readline.indexOf("STATE") != -1) || (lines == 3)) {
					if ((readline.indexOf("RUNNING") != -1)
							|| (readline.indexOf(": 4 ") != -1)) {
						state = RUNNING;
					} else if ((readline.indexOf("STOP_PENDING") != -1)
							|| (readline.indexOf(": 3 ") != -1)) {
						state = STOP_PENDING;
					} else if ((readline.indexOf("START_PENDING") != -1)
							|| (readline.indexOf(": 2 ") != -1)) {
						state = START_PENDING;
					} else if ((readline.indexOf("STOPPED") != -1)
							|| (readline.indexOf(": 1 ") != -1)) {
						state = STOPPED;
					}
					break;
				} else {
					// Checked only before a state line is found. Any line containing "installed"
					// gives INSTALLED, "1060" gives NOTEXIST and "1062" gives STOPPED.
					if (readline.indexOf("installed") != -1) {
						state = INSTALLED;
						break;
					} else if (readline.indexOf("1060") != -1) {
						state = NOTEXIST;
						break;
					} else if (readline.indexOf("1062") != -1) {
						state = STOPPED;
						break;
					}
				}

			}
			// Reading to the end lets the child finish writing instead of blocking on a full pipe.
			while ((readline = bufferedreader.readLine()) != null) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedreader != null)
					bufferedreader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return state;
	}

	/**
	 * True only when some netstat line contains both the listening marker and the port.
	 */
	public static boolean isUsed(String port) {
		boolean result = false;
		int re = parsingbufferinapp("netstat -a ", port);
		if (re == RUNNING) {
			result = true;
		}
		return result;
	}

	/**
	 * True when binding UDP on the port fails, which includes a port that is not a number, null or
	 * empty, since those make parseInt throw.
	 */
	public static boolean isBind(String port) {
		boolean result = true;
		DatagramServer udpServer = null;
		try {
			udpServer = new DatagramServer("0.0.0.0", Integer.parseInt(port));
			result = false;
		} catch (Exception e) {
			result = true;
		} finally {
			if (udpServer != null) {
				udpServer.close();
			}
		}
		return result;
	}

	/**
	 * The tray executable gets the fixed port 43654 as its last argument; stopDaemon passes the
	 * same value.
	 */
	public static void startDaemon() {
		try {
			int port = 43654;
			execnoreturn(DAEMONSTART + " " + port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both ports are passed to the tray executable as given, separated by spaces.
	 */
	public static void changeDaemon(String oldPort, String newPort) {
		try {
			execnoreturn(DAEMONCHANGE + " " + oldPort + " " + newPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopDaemon() {
		try {
			int port = 43654;
			execnoreturn(DAEMONSTOP + " " + port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike execmd_pro, start failures are thrown to the caller. Both output streams are drained
	 * and closed on separate threads.
	 */
	private static Process execmd_cmd(String cmd) throws Exception {
		Process pro = null;
		pro = Runtime.getRuntime().exec(cmd);
		new StreamClear(pro.getInputStream()).start();
		new StreamClear(pro.getErrorStream()).start();
		return pro;
	}

	/**
	 * sc requires the space after "start=".
	 */
	private static final String AUTOSTART_MONITOR = "sc config upsProMonitor start= auto";
	private static final String MANUALLYSTART_MONITOR = "sc config upsProMonitor start= demand";
	private static final String FORBIDSTART_MONITOR = "sc config upsProMonitor start= disabled";

	/**
	 * Reports true once sc is launched, not when the configuration change succeeds.
	 */
	public static boolean modifyAuto() {
		try {
			execmd_cmd(AUTOSTART_MONITOR);

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean modifyManually() {
		try {
			execmd_cmd(MANUALLYSTART_MONITOR);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	public static boolean modifyForbid() {
		try {
			execmd_cmd(FORBIDSTART_MONITOR);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	public static void main(String[] args) {
		try {
			registerMySqlService();
		} catch (Exception e) {
		}


	}

}
