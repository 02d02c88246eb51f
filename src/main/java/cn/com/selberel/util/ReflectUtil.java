/*
 * Invokes a public no-argument method whose name equals the key, ignoring case, and returns its
 * result, or an empty string.
 */
package cn.com.selberel.util;

import java.lang.reflect.Method;

public class ReflectUtil {

	public static Object getValue(String key, Object obj) {
		Object value = "";
		Method[] methods = obj.getClass().getMethods();
		for (Method method : methods) {
			// The key must be the full method name, so "getname" matches getName() but "name" does
			// not.
			if (key.equalsIgnoreCase(method.getName())) {
				try {
					value = method.invoke(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (null == value) {
			value = "";
		}
		return value;
	}
}
