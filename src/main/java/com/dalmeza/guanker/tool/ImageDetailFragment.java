/*
 * Shows one local picture for a pager. newInstance stores the file path in the fragment arguments,
 * and onCreateView hands it to the shared ImageLoader, which must already be initialised. The
 * spinner shows from the start of loading until success or failure.
 */
package com.dalmeza.guanker.tool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalmeza.guanker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of the picture viewer: the local image file at "path", fitted to the screen, with a
 * spinner while it loads.
 */
public class ImageDetailFragment extends Fragment {
	private static final String ARG_PATH = "path";

	public static ImageDetailFragment newInstance(String path) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		// The framework keeps the arguments when it recreates the fragment, so the path survives
		// rotation.
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView imageView = (ImageView) v.findViewById(R.id.image);
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading);
		String path = getArguments().getString(ARG_PATH);
		ImageLoader.getInstance().displayImage("file://" + path, imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// The spinner is hidden on failure too, so a broken file does not leave it
						// spinning.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				});
		return v;
	}
}
