package com.dalmeza.guanker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalmeza.guanker.tool.CameraModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void imageLoaderIsReadyAndCachesOnDisk() {
		assertNotNull(MyApplication.getContext());
		assertNotNull(MyApplication.personalManagement);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(MyApplication.options.isCacheOnDisk());
		assertTrue(MyApplication.options.isCacheInMemory());
	}

	@Test
	public void thumbnailListenerRecordsWhetherTheImageLoaded() {
		CameraModel camera = new CameraModel();
		ImageLoadingListener listener = MyApplication.getSimIma(camera);
		listener.onLoadingFailed("http://h/thumb?cameraid=100000000000001", null, null);
		assertFalse(camera.isXzzt());
		listener.onLoadingComplete("http://h/thumb?cameraid=100000000000001",
				new ImageView(MyApplication.getContext()), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		assertTrue(camera.isXzzt());
	}
}
