/*
 * Tests the span handling of CloudEditText. addSpan inserts a marker, and getAllReturnStringList
 * reports one value per span still in the text. getStrText removes the given marker from a string.
 * With no span, after the span's text is deleted, or after setText replaces the text, the list is
 * null rather than empty.
 */
package com.dalmeza.guanker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "@name" reply span as VideoStageActivity uses it (addSpan("@"+name, ""), then pl_Fasong). */
@RunWith(RobolectricTestRunner.class)
public class CloudEditTextTest {
	private CloudEditText ed;

	@Before
	public void setUp() {
		// A fresh view for each test, built with a null attribute set.
		ed = new CloudEditText(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void replySpanKeepsTargetAndIsNotPosted() {
		ed.setText("");
		ed.addSpan("@tom", "");
		ed.getText().append("hi");
		assertEquals("@tomhi", ed.getText().toString());
		// One empty entry: the caller keeps the reply target.
		assertEquals(Arrays.asList(""), ed.getAllReturnStringList());
		assertEquals("hi", ed.getStrText("@tom", ed.getText().toString()));
		// A bare marker leaves nothing to send.
		assertEquals("", ed.getStrText("@tom", "@tom"));
	}

	@Test
	public void spanWithReturnedValueIsReported() {
		// Span added to an empty field, so its value 7 is the only entry.
		ed.addSpan("@ann", "7");
		assertEquals(Arrays.asList("7"), ed.getAllReturnStringList());
	}

	@Test
	public void noSpanLeavesTextAlone() {
		ed.setText("hello @tom");
		assertNull(ed.getAllReturnStringList());
		// With an empty marker the text comes back unchanged, including a typed @tom.
		assertEquals("hello @tom", ed.getStrText("", "hello @tom"));

		ed.setText("");
		ed.addSpan("@tom", "");
		// Deleting the four characters of @tom removes its span too.
		ed.getText().delete(0, 4);
		assertNull(ed.getAllReturnStringList());
		ed.addSpan("@tom", "");
		ed.setText("");
		assertNull(ed.getAllReturnStringList());
	}
}
