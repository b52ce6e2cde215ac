/*
 * Tests CameraModel.cameraParser on a VCU_LIST document and its link to the per-user alarm table.
 * Each camera takes the VcuId and Status of its enclosing VCU, plus its PTZ type and rights. One
 * parse fills the static map returned by getCamerasById. Rows stored in the table named by
 * MyApplication.yName are attached to the camera whose id matches message_deviceid, newest first,
 * and rows with var_zt "0" are also put in list_message_no. setUp fixes yName so the test's
 * DatabaseHelper and the parser use the same table.
 */
package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalmeza.guanker.MyApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraModelTest {
	/**
	 * VCU V1 (Status 1) holds Door and attic, and V2 (Status 2) holds door, so Door and door
	 * differ only in case.
	 */
	private static final String XML = "<MESSAGE><VCU_LIST>"
			+ "<VCU VcuId=\"V1\" Status=\"1\"><CAMERA_LIST>"
			+ "<CAMERA Id=\"100000000000002\" Name=\"Door\" PTZType=\"2\"><RIGHTS DeviceManage=\"1\" PTZ=\"1\"/></CAMERA>"
			+ "<CAMERA Id=\"100000000000001\" Name=\"attic\"><RIGHTS RecordView=\"1\" LiveVideo=\"0\"/></CAMERA>"
			+ "</CAMERA_LIST></VCU>"
			+ "<VCU VcuId=\"V2\" Status=\"2\"><CAMERA_LIST>"
			+ "<CAMERA Id=\"100000000000003\" Name=\"door\"/>"
			+ "</CAMERA_LIST></VCU></VCU_LIST></MESSAGE>";

	@Before
	public void setUp() {
		MyApplication.yName = "alarm_user";
	}

	@Test
	public void vcuAppliesToFollowingCamerasAndListSortsByName() {
		ArrayList<CameraModel> list = CameraModel.cameraParser(XML);
		assertEquals(3, list.size());
		// The expected order attic, Door, door shows that CameraCompare is not plain
		// case-sensitive string order, where the uppercase D would come before a.
		Collections.sort(list, new CameraModel.CameraCompare());
		CameraModel attic = list.get(0), door = list.get(1), door2 = list.get(2);
		assertEquals("attic", attic.getName());
		assertEquals("100000000000002", door.getId());
		assertEquals("100000000000003", door2.getId());
		assertEquals("V1", attic.getVcuId());
		assertEquals(CameraModel.STATUS_ONLINE, door.getStatus());
		assertEquals("V2", door2.getVcuId());
		assertEquals(CameraModel.STATUS_SLEEPING, door2.getStatus());
		assertEquals(CameraModel.PTZTYPE_OUTLAY_BALL, door.getPtzType());
		// Door has DeviceManage and PTZ both set to 1 and reports RIGHTS_PTZ. attic, with
		// LiveVideo 0, reports RIGHTS_RECORD_VIEW, and door, with no RIGHTS element, reports 0.
		assertEquals(CameraModel.RIGHTS_PTZ, door.getRight());
		assertEquals(CameraModel.RIGHTS_RECORD_VIEW, attic.getRight());
		assertEquals(0, door2.getRight());
		// After one parse the map holds all three ids, pointing to the same objects as the list.
		assertEquals(3, CameraModel.getCamerasById().size());
		assertSame(door, CameraModel.getCamerasById().get("100000000000002"));
	}

	@Test
	public void emptyNullOrBrokenLists() {
		assertTrue(CameraModel.cameraParser("<VCU_LIST/>").isEmpty());
		assertNull(CameraModel.cameraParser(null));
		// The CAMERA element is never closed, so the malformed document gives null rather than a
		// partial list.
		assertNull(CameraModel.cameraParser("<VCU_LIST><VCU VcuId=\"V1\"><CAMERA Id=\"1\" Name=\"a\"></VCU_LIST>"));
	}

	@Test
	public void attachesStoredAlarmsNewestFirstAndUnreadSeparately() {
		// Database and table names both come from yName, the same ones the parser reads.
		DatabaseHelper helper = new DatabaseHelper(MyApplication.getContext(), MyApplication.yName, 1,
				MyApplication.yName);
		SQLiteDatabase db = helper.getWritableDatabase();
		insert(db, "100000000000001", "A1", "2015-01-01 10:00:00", "1");
		insert(db, "100000000000001", "A2", "2015-01-02 10:00:00", "0");
		insert(db, "100000000000002", "A3", "2015-01-03 10:00:00", "0");
		helper.close();

		// Parsing after the rows are written and the helper is closed, so the parser sees all
		// three rows.
		ArrayList<CameraModel> list = CameraModel.cameraParser(XML);
		CameraModel attic = CameraModel.getCamerasById().get("100000000000001");
		assertEquals(2, attic.getList_message_all().size());
		// A2 (2015-01-02) comes before A1 (2015-01-01), the reverse of insertion order, so
		// ordering is by alarm time.
		Message_gj newest = attic.getList_message_all().get(0);
		assertEquals("A2", newest.getMessage_alarmid());
		assertEquals("V1", newest.getMessage_vcuid());
		assertEquals("motion", newest.getMessage_alarmtype());
		// The table has no name column, so the name comes from the parsed camera.
		assertEquals("attic", newest.getName());
		assertEquals("A1", attic.getList_message_all().get(1).getMessage_alarmid());
		assertEquals(1, attic.getList_message_no().size());
		// The same object sits in both lists, since A2 is the only row of this camera with var_zt
		// 0.
		assertSame(newest, attic.getList_message_no().get(0));
		// Camera 3 has no stored rows and gets an empty list, not null.
		assertTrue(CameraModel.getCamerasById().get("100000000000003").getList_message_all().isEmpty());
		assertEquals(3, list.size());
	}

	private static void insert(SQLiteDatabase db, String deviceId, String alarmId, String time, String zt) {
		ContentValues values = new ContentValues();
		values.put("message_deviceid", deviceId);
		values.put("message_vcuid", "V1");
		values.put("message_alarmtype", "motion");
		values.put("message_alarmtime", time);
		values.put("message_action", "start");
		values.put("message_alarmid", alarmId);
		values.put("message_addition", "");
		values.put("var_zt", zt);
		db.insert(MyApplication.yName, null, values);
	}
}
