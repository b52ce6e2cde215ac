/*
 * Tests CommentMan.parseComments on a JSON page of comments. Each top-level comment becomes a
 * CommentMan that carries the page's totalNumber, maybeMore and nextIndex and its user fields. Its
 * replyComment chain becomes nested CommentMan objects reached through getCm. A reply that cannot
 * be read stops the parse: comments read before it are kept, and it and every later one are
 * dropped. Text that is not JSON gives an empty list.
 */
package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentManTest {

	/**
	 * Builds a comment whose values carry its id as a suffix; id 1 gives createdAt t1, content c1
	 * and user u1, n1 and d1. A non-null reply is nested as replyComment.
	 */
	private static String comment(String id, String reply) {
		return "{\"id\":\"" + id + "\",\"createdAt\":\"t" + id + "\",\"content\":\"c" + id + "\",\"otype\":\"camera\","
				+ "\"oid\":\"100000000000001\",\"user\":{\"id\":\"u" + id + "\",\"username\":\"n" + id
				+ "\",\"displayName\":\"d" + id + "\"}" + (reply == null ? "" : ",\"replyComment\":" + reply) + "}";
	}

	/**
	 * Same shape as comment but without otype and oid, as in a reply object.
	 */
	private static String reply(String id, String reply) {
		return "{\"id\":\"" + id + "\",\"createdAt\":\"t" + id + "\",\"content\":\"c" + id + "\",\"user\":{\"id\":\"u"
				+ id + "\",\"username\":\"n" + id + "\",\"displayName\":\"d" + id + "\"}"
				+ (reply == null ? "" : ",\"replyComment\":" + reply) + "}";
	}

	private static String page(String comments) {
		return "{\"pageinfo\":{\"totalNumber\":12,\"maybeMore\":true,\"nextIndex\":2},\"comments\":[" + comments + "]}";
	}

	@Test
	public void readsCommentsWithNestedReplies() {
		// Comment 1 holds reply 2, which holds reply 3; comment 4 has no reply.
		List<CommentMan> list = CommentMan.parseComments(page(comment("1", reply("2", reply("3", null))) + ","
				+ comment("4", null)));
		assertEquals(2, list.size());
		CommentMan c = list.get(0);
		assertEquals(12, c.getTotalNumber());
		assertTrue(c.isMaybeMore());
		assertEquals(2, c.getNextIndex());
		assertEquals("t1", c.getTime());
		assertEquals("c1", c.getVal());
		assertEquals("camera", c.getOtype());
		assertEquals("100000000000001", c.getOid());
		assertEquals("u1", c.getUid());
		assertEquals("n1", c.getUsername());
		assertEquals("d1", c.getDisplayName());
		CommentMan r = c.getCm();
		assertEquals("2", r.getId());
		assertEquals("c2", r.getVal());
		assertEquals("d2", r.getDisplayName());
		// The reply JSON has no oid, so the field stays null.
		assertNull(r.getOid());
		assertEquals("3", r.getCm().getId());
		assertNull(r.getCm().getCm());
		assertNull(list.get(1).getCm());
		// Page info is copied into every comment, not only the first.
		assertEquals(12, list.get(1).getTotalNumber());
	}

	@Test
	public void brokenReplyDropsThatCommentAndTheRest() {
		List<CommentMan> list = CommentMan.parseComments(page(comment("1", null) + ","
				+ comment("2", "{\"id\":\"9\"}") + "," + comment("3", null)));
		assertEquals(1, list.size());
		assertEquals("1", list.get(0).getId());
		assertTrue(CommentMan.parseComments("not json").isEmpty());
	}
}
