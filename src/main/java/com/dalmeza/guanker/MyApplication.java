package com.dalmeza.guanker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dalmeza.guanker.handler.Account;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.PersonalManagement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application {
	/** The user name; also the name of the alarm database and of its table. */
	public static String yName;
	public static Account account;
	public static PersonalManagement personalManagement = new PersonalManagement();
	public static ImageLoader imageLoader;
	/** Disk caching is required: "myca:///<camId>" URIs can only be served from the cache. */
	public static DisplayImageOptions options;
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCacheFileNameGenerator(new CamIdFileNameGenerator())
				.imageDownloader(new MyCamImageDownloader(context)).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Listener for the thumbnail of camera: fades it in like animateFirstListener and records in the
	 * camera's xzzt whether the image was loaded (true) or failed (false).
	 */
	public static ImageLoadingListener thumbnailListener(final CameraModel camera) {
		return new AnimateFirstDisplayListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				camera.setXzzt(true);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				camera.setXzzt(false);
			}
		};
	}

	/** Fades an image in the first time its URI is displayed, and shows it plainly after that. */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		private static final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view != null && shown.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}
}
