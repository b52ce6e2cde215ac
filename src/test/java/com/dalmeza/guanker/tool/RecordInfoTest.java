/*
 * Tests RecordInfo.parserRecordResult. Each RECORD_INFO element becomes a RecordInfo with camera
 * and content ids, size, event type, and begin and end times in milliseconds. An unreadable time
 * leaves beginDate null and both millisecond fields 0, and the record is still kept. A document
 * with no RECORD_INFO, or null input, gives null instead of an empty list.
 */
package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordInfoTest {

	@Test
	public void readsRecordsAfterPageInfo() {
		ArrayList<RecordInfo> list = RecordInfo.parserRecordResult("<MESSAGE>"
				+ "<PAGE_INFO BeginIndex=\"0\" EndIndex=\"1\" TotalNum=\"2\"/>"
				+ "<RECORD_INFO CameraId=\"C1\" ContentId=\"R1\" ContentSize=\"1024\" Event=\"ALARM\""
				+ " BeginTime=\"2015-03-04 10:00:00\" EndTime=\"2015-03-04 10:01:30\"/>"
				+ "<RECORD_INFO CameraId=\"C1\" ContentId=\"R2\" ContentSize=\"7\" Event=\"MANUAL\""
				+ " BeginTime=\"bad\" EndTime=\"2015-03-04 11:00:00\"/></MESSAGE>");
		assertEquals(2, list.size());
		RecordInfo r = list.get(0);
		assertEquals("C1", r.cameraId);
		assertEquals("R1", r.contentId);
		assertEquals(1024, r.contentSize);
		assertEquals(RecordInfo.EVENT_ALARM, r.type);
		// 10:00:00 to 10:01:30 is 90 seconds, that is 90000 ms.
		assertEquals(90000, r.endTimeMs - r.startTimeMs);
		assertEquals(r.startTimeMs, r.beginDate.getTime());
		RecordInfo bad = list.get(1);
		assertNull(bad.beginDate);
		assertEquals(0, bad.startTimeMs);
		// EndTime is valid here, yet endTimeMs is still 0, so one bad time clears both fields.
		assertEquals(0, bad.endTimeMs);
	}

	@Test
	public void noRecordsGivesNull() {
		assertNull(RecordInfo.parserRecordResult("<MESSAGE><PAGE_INFO TotalNum=\"0\"/></MESSAGE>"));
		// Even without PAGE_INFO, no records still means null.
		assertNull(RecordInfo.parserRecordResult("<MESSAGE></MESSAGE>"));
		assertNull(RecordInfo.parserRecordResult(null));
	}
}
