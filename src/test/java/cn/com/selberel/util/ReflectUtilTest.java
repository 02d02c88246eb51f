package cn.com.selberel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 19. */
class ReflectUtilTest {

	@Test
	void getValueCallsTheGetterNamedInAnyCase() {
		assertEquals(3, ReflectUtil.getValue("LENGTH", "abc"));
		assertEquals("", ReflectUtil.getValue("getNothing", "abc"));
	}
}
