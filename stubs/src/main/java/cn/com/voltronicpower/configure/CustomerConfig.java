package cn.com.voltronicpower.configure;

/**
 * Stands in for the main program's customer settings class: reads
 * <user.dir>/config/customer.properties ("" for a missing key).
 */
public class CustomerConfig {

	public static String getString(String key) {
		return Config.load("customer.properties").getProperty(key, "");
	}
}
