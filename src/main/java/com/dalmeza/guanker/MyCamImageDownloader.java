/*
 * Image downloader for Universal Image Loader that returns a null stream for URIs starting with
 * "myca" and passes every other URI to the base downloader.
 */
package com.dalmeza.guanker;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

class MyCamImageDownloader extends BaseImageDownloader {

	public MyCamImageDownloader(Context context) {
		super(context);
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		if (imageUri.startsWith("myca")) {
			return null;
		}
		return super.getStream(imageUri, extra);
	}
}
