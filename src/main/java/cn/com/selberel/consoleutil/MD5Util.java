package cn.com.selberel.consoleutil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Despite the name, no hash: the proxy password is stored as Base64 of its UTF-8 bytes, so that
 * restore can give it back for the proxy. It only keeps the password from being read at a glance.
 */
public class MD5Util {

	public static String encode(String str) {
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String restore(String str) {
		return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
