/*
 * Checks that myActivityManage.removeAll finishes each BaseActivity still open, while an activity
 * created between them and destroyed earlier is not marked finishing.
 */
package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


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
		// Destroyed before removeAll runs, so removeAll must leave it alone.
		closed.destroy();
		BaseActivity b = Robolectric.buildActivity(BaseActivity.class).setup().get();
		myActivityManage.removeAll();
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
		assertFalse(closed.get().isFinishing());
	}
}
