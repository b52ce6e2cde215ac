/*
 * Checks that getTimeDX returns true when the first 年月日 time is earlier by date: 3月 comes before
 * 10月, though as text 3 sorts after 1.
 */
package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PersonalManagementTest {
	@Test
	public void timesCompareByDateWhateverTheirNumberOfDigits() {
		assertTrue(PersonalManagement.getTimeDX("2014年3月3日14:12", "2014年10月1日9:05"));
		assertFalse(PersonalManagement.getTimeDX("2014年12月31日23:59", "2014年3月3日14:12"));
	}
}
