/*
 * Checks that SecurityUtil.getMD5forString gives 32 lowercase hex digits, with each byte as two
 * digits (for example 00, 04 and 09 in the second digest), also when the input is empty.
 */
package com.dalmeza.guanker.handler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

	@Test
	public void md5IsLowerCaseHexWithLeadingZeros() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.getMD5forString("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtil.getMD5forString(""));
	}
}
