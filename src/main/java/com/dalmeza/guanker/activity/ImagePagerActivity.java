/*
 * Full-screen pager over local image files whose paths and display names arrive as two parallel
 * lists in the launching intent. The page index in post follows the pager and drives the header
 * name, the delete action and the share action. Deleting asks for confirmation, removes the
 * current file and returns its index to the caller as "data_del". Sharing hands the current file
 * path to ShareSDK's one-key share dialog. In landscape the bottom bar and share button are
 * hidden.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.HackyViewPager;
import com.dalmeza.guanker.tool.ImageDetailFragment;
import com.dalmeza.guanker.view.Head_Hurdle_view;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览，删除，获取图片本地路径
 *
 */
public class ImagePagerActivity extends FragmentActivity {

	/**
	 * Bundle key under which onSaveInstanceState stores the current page.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Intent extra keys; the path and name lists are read by the same index, so they must be the
	 * same length.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_NAME = "image_name";

	private HackyViewPager mPager;
	private TextView indicator;
	private Head_Hurdle_view head;

	private ArrayList<String> urls;
	private ArrayList<String> name;
	private RelativeLayout layout;
	private Button fx;
	private int pagerPosition;
	/**
	 * Index of the page on screen, updated in onPageSelected and read by image_delete and
	 * showShare.
	 */
	private int post = 0;
	
	/**
	 * Read once when the class loads, so deleteFile tests the storage state from that moment
	 * rather than the current one.
	 */
	private static String sdState = Environment.getExternalStorageState();
	private static String path = Environment.getExternalStorageDirectory().toString();// 获得当前外部存储设备的目录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		// A recreated instance finishes straight away, so views and lists are only set up for a
		// fresh launch from an intent.
		if (savedInstanceState != null) {
			finish();
		}else{
			SplashActivity.frontActivity=this;
			pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
			post = pagerPosition;
			urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
			name = getIntent().getStringArrayListExtra(EXTRA_IMAGE_NAME);
			head = (Head_Hurdle_view) findViewById(R.id.detail_head);
			head.setTextString(name.get(post));

			mPager = (HackyViewPager) findViewById(R.id.pager);
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
			mPager.setAdapter(mAdapter);

			indicator = (TextView) findViewById(R.id.indicator);
			layout = (RelativeLayout) findViewById(R.id.detail_re);
			fx = (Button) findViewById(R.id.detail_fx);
			
			// The indicator starts at page 1; with four paths it is formatted with 1 and 4.
			CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
			indicator.setText(text);
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// position is zero-based, so index 2 of 5 pages shows 3 and 5.
					CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
					indicator.setText(text);
					head.setTextString(name.get(position));
					post = position;
				}
			});
			if (savedInstanceState != null) {
				pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			}
			mPager.setCurrentItem(pagerPosition);
			
			// Sets visibility for the orientation at creation; onConfigurationChanged makes the
			// same choice when a change is delivered later.
			if (!isScreenOriatationPortrait(this)) {
				layout.setVisibility(View.GONE);
				fx.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
				fx.setVisibility(View.VISIBLE);
			}
		}
	}

	public void image_delete(View view) {
		AlertDialog.Builder abu = new AlertDialog.Builder(this);
		abu.setTitle(R.string.tcdl3).setMessage(R.string.tcdl2);
		abu.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the file of the visible page, then returns its index under "data_del" so
				// the caller can remove the matching entry.
				File f = new File(urls.get(post));
				deleteFile(f);
				//返回被删除图片的位置
		        Intent intent=new Intent();
		        intent.putExtra("data_del", post);
		        setResult(RESULT_OK,intent);
				finish();
			}
		});
		// A null listener just dismisses the dialog, leaving the file in place.
		abu.setNegativeButton(R.string.quxiao, null);
		abu.show();
	}

	/**
	 * 删除本地图片
	 */
	public static void deleteFile(File file) {
		// Does nothing unless storage was mounted at class load. A directory has its children
		// deleted recursively first, because delete only removes an empty directory.
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
				// Removes the now-empty directory; for a plain file, already deleted above, this
				// second call has no effect.
				file.delete();
			}
		} 
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	
	/**
	 * 判断横竖屏 模式
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏隐藏按钮
			layout.setVisibility(View.GONE);
			fx.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			fx.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any orientation other than portrait, including undefined, counts as not portrait and hides
	 * the controls.
	 */
	public boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	/**
	 * Creates one ImageDetailFragment per path on demand; the state adapter may destroy off-screen
	 * fragments and rebuild them from the path.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null path list gives an empty pager.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);

		}

	}
	/***
	 * 点击分享
	 */
	public void im_fx(View v){
		showShare();
	}
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// Clears any stored Sina Weibo, QQ and WeChat account before the dialog is shown, so
		// sharing starts without a saved login.
		Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		sinaWeibo.removeAccount(true);
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		qq.removeAccount(true);
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
		oks.setTitle(getString(R.string.share2));
		oks.setTitleUrl("http://www.appsite.example/");
		oks.setText(getString(R.string.share2_jt));
		// Shares the file of the page on screen.
		oks.setImagePath(urls.get(post));
		oks.setUrl("http://www.appsite.example/");
		oks.setImageUrl("");
		oks.setComment(getString(R.string.share2_jt2));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.appsite.example/");
		oks.show(this);
	}
	
	

}
