/*
 * Feeds query-server responses to ServerModel.getServers and checks which fields it reads. Each
 * test appends USER_INFO and the closing tags to the shared HEAD prefix in a different place. Only
 * elements before the closing SERVER_LIST tag are read, and isValid is false without a ScId. A
 * missing end tag, a document without SERVER_LIST, or null input gives null instead of a partial
 * model.
 */
package com.dalmeza.guanker.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerModelTest {
	/**
	 * SERVER_LIST stays open here; each test adds its own end tag before or after USER_INFO.
	 */
	private static final String HEAD = "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"VISS_MSG_QUERY_SERVER_RSP\" MsgSeq=\"1\"/>"
			+ "<RESULT Value=\"OK\" ErrorCode=\"0\"/><SERVER_LIST>"
			+ "<CCS Host=\"10.0.2.2\" SipsPort=\"5061\" SipPort=\"5060\"/>"
			+ "<CMS URL=\"http://10.0.2.2:8080/cms\"/><PORTAL URL=\"http://10.0.2.2:8080/\"/>";

	@Test
	public void readsEveryServerUpToTheEndOfServerList() {
		ServerModel m = ServerModel.getServers(HEAD + "<USER_INFO ScId=\"SC0001\"/></SERVER_LIST></MESSAGE>");
		assertEquals("10.0.2.2", m.getSipHost());
		assertEquals("5061", m.getSipsPort());
		assertEquals("5060", m.getSipPort());
		assertEquals("http://10.0.2.2:8080/cms", m.getCms());
		assertEquals("http://10.0.2.2:8080/", m.getPortal());
		assertEquals("SC0001", m.getScId());
		assertTrue(m.isValid());
	}

	@Test
	public void userInfoAfterServerListIsNotRead() {
		ServerModel late = ServerModel.getServers(HEAD + "</SERVER_LIST><USER_INFO ScId=\"SC0001\"/></MESSAGE>");
		assertNull(late.getScId());
		assertFalse(late.isValid());
		// Without any USER_INFO the other servers are still read, so only ScId stays null.
		ServerModel none = ServerModel.getServers(HEAD + "</SERVER_LIST></MESSAGE>");
		assertNull(none.getScId());
		assertEquals("http://10.0.2.2:8080/cms", none.getCms());
	}

	@Test
	public void noEndOfServerListOrBadXmlGivesNull() {
		assertNull(ServerModel.getServers(HEAD + "<USER_INFO ScId=\"SC0001\"/>"));
		// There is no SERVER_LIST here at all, so the result is null even though CCS, CMS and
		// USER_INFO are present.
		assertNull(ServerModel.getServers("<MESSAGE><CCS Host=\"h\" SipPort=\"5060\"/><CMS URL=\"u\"/>"
				+ "<USER_INFO ScId=\"SC0001\"/></MESSAGE>"));
		assertNull(ServerModel.getServers(null));
	}
}
