/*
 * Lists the .jpg files of the photo folder and the .mp4 files of the video folder in two grids on
 * swipeable tabs, newest first. load reads both folders into the two FileAdapters and shows a
 * tab's empty view when its list is empty. It runs at creation and again when a viewer reports a
 * deletion through onActivityResult. A photo tap sends every path and name of the photo list to
 * ImagePagerActivity with the tapped index, and a video tap opens VideoLookActivity for that file.
 * Photo cells show scaled thumbnails kept in an LRU cache keyed by path.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件夹: the photos and videos taken from the live view, newest first.
 */
public class LookFolderActivity extends Activity {
	/**
	 * Request code of the photo viewer; its result counts as a deletion only with RESULT_OK.
	 */
	private static final int REQUEST_PHOTO = 400;
	/**
	 * Request code of the video viewer, whose deletion result is the code 1 rather than RESULT_OK.
	 */
	static final int REQUEST_VIDEO = 500;
	/**
	 * Target thumbnail width in pixels; thumbnail picks the largest power-of-two sample size that
	 * keeps the decoded width at or above this.
	 */
	private static final int THUMB_SIZE = 200;
	FileAdapter photoAdapter, videoAdapter;
	GridView photoGrid, videoGrid;
	View photoEmpty, videoEmpty;
	/**
	 * LruCache's default sizeOf counts each entry as 1, so this holds up to 60 thumbnails whatever
	 * their byte size, dropping the least recently used path first.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_folder_activity);
		LayoutInflater inflater = getLayoutInflater();
		View photo = inflater.inflate(R.layout.look_photo_layout, null);
		View video = inflater.inflate(R.layout.look_video_layout, null);
		// The pager object is kept only by the ViewPager, on which it registers itself.
		new TwoTabPager((ViewPager) findViewById(R.id.look_folder_vPager),
				(TextView) findViewById(R.id.look_myxx_tv),
				(TextView) findViewById(R.id.look_xttz_tv),
				findViewById(R.id.look_cursor), photo, video);
		photoEmpty = photo.findViewById(R.id.look_photo_ll);
		videoEmpty = video.findViewById(R.id.look_video_ll);
		// false makes a photo adapter with thumbnails, true a video adapter with a grey
		// placeholder and the play overlay.
		photoAdapter = new FileAdapter(false);
		videoAdapter = new FileAdapter(true);
		photoGrid = (GridView) photo.findViewById(R.id.look_photo_gridview);
		videoGrid = (GridView) video.findViewById(R.id.look_video_gridview);
		photoGrid.setAdapter(photoAdapter);
		videoGrid.setAdapter(videoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The lists follow the adapter's current order, so position points the viewer at
				// the same file that was tapped.
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				for (File f : photoAdapter.files) {
					urls.add(f.getPath());
					names.add(f.getName());
				}
				Intent in = new Intent(LookFolderActivity.this, ImagePagerActivity.class);
				in.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
				in.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
				in.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_NAME, names);
				startActivityForResult(in, REQUEST_PHOTO);
			}
		});
		videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = videoAdapter.getItem(position);
				VideoLookActivity.goToThis(LookFolderActivity.this, f.getPath(), f.getName(), position);
			}
		});
		// Has to run after both adapters and both empty views exist, since it fills and toggles
		// them.
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The viewers delete the file themselves and report it; the lists are read again.
		if ((requestCode == REQUEST_PHOTO && resultCode == RESULT_OK)
				|| (requestCode == REQUEST_VIDEO && resultCode == 1)) {
			load();
		}
	}

	private void load() {
		photoAdapter.setFiles(listFiles(MainActivity.GUANKER_PHOTO_DIR, ".jpg"));
		videoAdapter.setFiles(listFiles(MainActivity.GUANKER_VIDEO_DIR, ".mp4"));
		// A folder that is missing or has no matching files shows the tab's empty view instead of
		// an empty grid.
		photoEmpty.setVisibility(photoAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		videoEmpty.setVisibility(videoAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The files in dir whose names end with suffix, newest first.
	 */
	static List<File> listFiles(String dir, String suffix) {
		List<File> list = new ArrayList<File>();
		// listFiles gives null when the folder does not exist or cannot be read; that case yields
		// an empty list.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(suffix)) {
					list.add(f);
				}
			}
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Newer files sort first; Long.compare avoids the overflow that casting a
				// difference of two times to int could give.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return list;
	}

	private Bitmap thumbnail(String path) {
		Bitmap bitmap = thumbs.get(path);
		if (bitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size, so no pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = 1;
			// Doubles the sample size while the halved width stays at least THUMB_SIZE: a
			// 1920-wide photo goes 1, 2, 4, 8 and stops because 1920/16 = 120, giving a
			// 240-pixel-wide thumbnail.
			while (opts.outWidth / (opts.inSampleSize * 2) >= THUMB_SIZE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
			// A file that can't be decoded is not cached, so it is tried again the next time its
			// cell is drawn.
			if (bitmap != null) {
				thumbs.put(path, bitmap);
			}
		}
		return bitmap;
	}

	class FileAdapter extends BaseAdapter {
		List<File> files = new ArrayList<File>();
		private boolean video;

		FileAdapter(boolean video) {
			this.video = video;
		}

		/**
		 * Replaces the list reference rather than copying it, then redraws the grid.
		 */
		void setFiles(List<File> files) {
			this.files = files;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public File getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
			}
			ImageView img = (ImageView) view.findViewById(R.id.img_view);
			if (video) {
				img.setImageDrawable(new ColorDrawable(0xff333333));
			} else {
				img.setImageBitmap(thumbnail(getItem(position).getPath()));
			}
			view.findViewById(R.id.item_grid_video_op).setVisibility(video ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
