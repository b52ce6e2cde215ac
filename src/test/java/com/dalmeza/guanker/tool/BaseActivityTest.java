package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void removeAllFinishesEveryOpenActivity() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ActivityController<BaseActivity> closed = Robolectric.buildActivity(BaseActivity.class).setup();
		closed.destroy();
		BaseActivity b = Robolectric.buildActivity(BaseActivity.class).setup().get();
		myActivityManage.removeAll();
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
		assertFalse(closed.get().isFinishing());
	}

	@Test
	public void textHelpers() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		EditText edit = new EditText(a);
		edit.setText("pw");
		AutoCompleteTextView auto = new AutoCompleteTextView(a);
		auto.setText("user");
		assertEquals("pw", a.getStr(edit));
		assertEquals("user", a.getStr(auto));
		assertTrue(a.isNull(null));
		assertTrue(a.isNull(""));
		assertFalse(a.isNull(" "));
	}
}
