/*
 * Checks that VolStr.isIP accepts a dotted quad and rejects an octet over 255, three parts,
 * letters and the empty string.
 */
package cn.com.selberel.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VolStrTest {

	@Test
	void isIP() {
		assertTrue(VolStr.isIP("127.0.0.1"));
		assertFalse(VolStr.isIP("127.0.0.256"));
		assertFalse(VolStr.isIP("127.0.1"));
		assertFalse(VolStr.isIP("127.0.0.x"));
		assertFalse(VolStr.isIP(""));
	}
}
