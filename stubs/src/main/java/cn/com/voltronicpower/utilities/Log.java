package cn.com.voltronicpower.utilities;

import org.apache.log4j.Logger;

/**
 * Stands in for the main program's logging class: writes through log4j 1.2.
 */
public class Log {

	private final Logger logger = Logger.getLogger(Log.class);

	public void info(String message) {
		logger.info(message);
	}
}
