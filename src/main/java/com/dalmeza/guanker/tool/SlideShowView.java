/*
 * Builds a banner from the cameras of a myListviewAdapter. shaxin copies the adapter's list, makes
 * one slide and one indicator dot per camera, and restarts at the first slide. select runs on
 * every page change and updates the dots, the name label and each camera's numZt flag, then
 * redraws the list. A Handler posts nextSlide every INTERVAL milliseconds while there is more than
 * one slide, and stopPlay cancels it. setTextName must come before setAdp, because setAdp already
 * selects the first camera.
 */
package com.dalmeza.guanker.tool;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.adapter.myListviewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner over the camera list: one thumbnail slide per camera of the adapter, turning every few
 * seconds. The shown camera's name goes into the given TextView and its list row is marked.
 */
public class SlideShowView extends FrameLayout {
	/**
	 * Milliseconds between automatic slide changes.
	 */
	private static final int INTERVAL = 4000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private TextView textName;
	private myListviewAdapter adp;
	/**
	 * A copy of the adapter's list taken in shaxin, so positions stay aligned with slides and dots
	 * even if the adapter's list changes later.
	 */
	private List<CameraModel> cameras = new ArrayList<CameraModel>();
	private List<ImageView> slides = new ArrayList<ImageView>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private Handler handler = new Handler();

	private Runnable nextSlide = new Runnable() {
		@Override
		public void run() {
			// Wraps past the last slide: with 3 slides, position 2 goes to 0. The runnable then
			// schedules itself again.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % slides.size());
			handler.postDelayed(this, INTERVAL);
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return slides.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(slides.get(position));
			return slides.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-create every page after
			// notifyDataSetChanged, which shaxin needs because it replaces all the slide views.
			return POSITION_NONE;
		}
	};

	public SlideShowView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.sl_viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	public void setTextName(TextView textName) {
		this.textName = textName;
	}

	public void setAdp(myListviewAdapter adp) {
		this.adp = adp;
		shaxin();
	}

	/** Rebuilds the slides from the adapter's current list and restarts at the first camera. */
	public void shaxin() {
		// Cancels the pending turn first, so the timer restarts with the new first slide.
		handler.removeCallbacks(nextSlide);
		cameras = adp.getList() != null ? new ArrayList<CameraModel>(adp.getList())
				: new ArrayList<CameraModel>();
		slides.clear();
		dots.clear();
		dotLayout.removeAllViews();
		for (CameraModel camera : cameras) {
			ImageView slide = new ImageView(getContext());
			slide.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A thumbnail URL that arrives later is shown through the camera's im.
			camera.setIm(slide);
			String url = camera.getThumbUrl().length() > 0 ? camera.getThumbUrl() : "myca:///" + camera.getId();
			ImageLoader.getInstance().displayImage(url, slide, MyApplication.options);
			slides.add(slide);
			ImageView dot = new ImageView(getContext());
			dot.setPadding(6, 0, 6, 0);
			dots.add(dot);
			dotLayout.addView(dot);
		}
		pagerAdapter.notifyDataSetChanged();
		if (!slides.isEmpty()) {
			// Jumps without animation, so a rebuild shows the first camera at once.
			viewPager.setCurrentItem(0, false);
			select(0);
			if (slides.size() > 1) {
				// A single slide has nothing to turn to, so the timer only starts for two or more.
				handler.postDelayed(nextSlide, INTERVAL);
			}
		}
	}

	public void stopPlay() {
		handler.removeCallbacks(nextSlide);
	}

	private void select(int position) {
		for (int i = 0; i < cameras.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
			// Only the shown camera is flagged, and notifyDataSetChanged below lets the list mark
			// its row.
			cameras.get(i).setNumZt(i == position);
		}
		textName.setText(cameras.get(position).getName());
		adp.notifyDataSetChanged();
	}
}
