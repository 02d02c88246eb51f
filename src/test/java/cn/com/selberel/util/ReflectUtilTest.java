package cn.com.selberel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** getValue calls the getter named in any case; none gives "". */
class ReflectUtilTest {

	@Test
	void getValueCallsTheGetterNamedInAnyCase() {
		assertEquals(3, ReflectUtil.getValue("LENGTH", "abc"));
		assertEquals("", ReflectUtil.getValue("getNothing", "abc"));
	}
}
