package cn.com.selberel.util;

public class VolStr {

	/**
	 * True for a dotted IPv4 address: four parts of one to three digits, each 0 to 255.
	 */
	public static boolean isIP(String str) {
		if (str == null) {
			return false;
		}
		String[] parts = str.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
