/*
 * Plays one video file given by path, with a play/pause button, a seek bar and elapsed and total
 * time labels, and lets the user share or delete it. goToThis packs the path, name and a position
 * into the Intent, and onCreate reads them back in initData before initView wires the views and
 * initPlay loads the path. A Handler then drives playback. Message 1, one second after loading,
 * sizes the seek bar to the duration in milliseconds and starts playing, and message 2 repeats
 * every 500 ms to keep the bar, labels and button in step. The flag videoZt is shared by the click
 * listener, the seek listener and the Handler, and records whether playback is believed to be
 * running.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.view.Head_Hurdle_view;

import java.io.File;

public class VideoLookActivity extends BaseActivity {
	private String path;
	private String name;
	private int post;
	private VideoView mVideoView;
	/**
	 * Intent extra keys shared by goToThis, which writes them, and initData, which reads them, so
	 * both must use the same strings.
	 */
	private static String VIDEOLOOK_PATH = "VIDEOLOOK_PATH";
	private static String VIDEOLOOK_NAME = "VIDEOLOOK_NAME";
	private static String VIDEOLOOK_POST = "VIDEOLOOK_POST";

	private ImageView play;
	/**
	 * True while the video is believed to be playing; the message 2 poll resets it when playback
	 * stops by itself.
	 */
	private boolean videoZt = false;
	private Head_Hurdle_view head;
	private LinearLayout layout;
	private LinearLayout layoutView;
	private RelativeLayout re;
	private TextView time1;
	private TextView time2;
	/**
	 * Read once when the class loads, so deleteFile tests the storage state from that moment, not
	 * from the time of deletion.
	 */
	private static String sdState = Environment.getExternalStorageState();// SD卡是否可以使用
	// 播放进度跟随
	private SeekBar seekBar;
	private Context context;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_look_play:
				// A bar at its maximum means the video has ended, so this branch restarts from
				// zero instead of toggling pause.
				if (seekBar.getProgress() == seekBar.getMax()) {
					videoZt = true;
					mVideoView.resume();
					mVideoView.start();
					seekBar.setProgress(0);
					play.setBackgroundResource(R.drawable.camera_record_on_nor);
				} else if (!videoZt) {
					play.setBackgroundResource(R.drawable.camera_record_on_nor);
					mVideoView.start();
					videoZt = videoZt ? false : true;
				} else {
					play.setBackgroundResource(R.drawable.bg_pre);
					mVideoView.pause();
					videoZt = videoZt ? false : true;
				}
				break;
			case R.id.video_look_view_ll:
				yinCang();
				break;
			}
		}
	};
	// 页面隐藏与展现
	private boolean yc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_look_activity);
		initData();
		initView();
	}

	private void initView() {
		context = VideoLookActivity.this;
		mVideoView = (VideoView) findViewById(R.id.video_look_videoview);
		play = (ImageView) findViewById(R.id.video_look_play);
		head = (Head_Hurdle_view) findViewById(R.id.video_look_head);
		re = (RelativeLayout) findViewById(R.id.video_look_head_re);
		seekBar = (SeekBar) findViewById(R.id.video_look_progress);
		layout = (LinearLayout) findViewById(R.id.video_look_ll);
		layoutView = (LinearLayout) findViewById(R.id.video_look_view_ll);
		time1 = (TextView) findViewById(R.id.video_look_time1);
		time2 = (TextView) findViewById(R.id.video_look_time2);
		initOnClick();
		initPlay();
	}

	private void initPlay() {
		mVideoView.setVideoPath(path);
		head.setTextString(name);
		// Message 1 reads getDuration, so it runs one second after setVideoPath rather than at
		// once.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private void initOnClick() {
		play.setOnClickListener(listener);
		layoutView.setOnClickListener(listener);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The last progress in milliseconds; the seek happens only when the finger is lifted.
			private int progressMs;

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				mVideoView.seekTo(progressMs);
				time1.setText(secToTime(progressMs / 1000));
				// Dropping the thumb at the end marks the video as stopped, so the next tap on
				// play takes the restart branch.
				if (seekBar.getProgress() == seekBar.getMax()) {
					play.setBackgroundResource(R.drawable.bg_pre);
					videoZt = false;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				progressMs = progress;
			}
		});
	}

	private void yinCang() {
		if (yc) {
			layout.setVisibility(View.VISIBLE);
			re.setVisibility(View.VISIBLE);
			yc = yc ? false : true;
		} else {
			layout.setVisibility(View.GONE);
			re.setVisibility(View.GONE);
			yc = yc ? false : true;
		}
	}

	/**
	 * 页面跳转
	 */
	public static void goToThis(Context context, String path, String name,
			int post) {
		Intent in = new Intent(context, VideoLookActivity.class);
		in.putExtra(VIDEOLOOK_PATH, path);
		in.putExtra(VIDEOLOOK_NAME, name);
		in.putExtra(VIDEOLOOK_POST, post);
		((Activity) context).startActivityForResult(in, LookFolderActivity.REQUEST_VIDEO);
	}

	private void initData() {
		Intent in = getIntent();
		path = in.getStringExtra(VIDEOLOOK_PATH);
		name = in.getStringExtra(VIDEOLOOK_NAME);
		post = in.getIntExtra(VIDEOLOOK_POST, 0);
	}

	/**
	 * 秒数转换为时间字符串
	 */
	public String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Non-positive input gives "00:00". Under an hour gives mm:ss, so 125 gives minute 2 and
		// second 5, which is "02:05". Otherwise it gives hh:mm:ss, so 3725 gives hour 1, minute 2
		// and second 3725-3600-120=5, which is "01:02:05". More than 99 hours is capped at
		// "99:59:59".
		if (time <= 0)
			return "00:00";
		else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(second);
			}
		}
		return timeStr;
	}

	public String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 get a leading zero; negatives and values of 10 or more are printed as they
		// are.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	/**
	 * After confirmation it deletes the file at path, returns result code 1 with the position
	 * under "data_del2", and closes the screen.
	 */
	public void image_delete(View view) {
		AlertDialog.Builder abu = new AlertDialog.Builder(this);
		abu.setTitle(R.string.tcd3).setMessage(R.string.tcd2);// 设置对话框标题
		abu.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(path);
						deleteFile(f);
						Intent intent = new Intent();
						intent.putExtra("data_del2", post);
						setResult(1, intent);
						finish();
					}
				});
		abu.setNegativeButton(R.string.quxiao, null);
		abu.show();
	}

	public static void deleteFile(File file) {
		// Nothing is deleted unless external storage was mounted; a directory's children are
		// deleted recursively first.
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File[] filelist = file.listFiles();
					for (int i = 0; i < filelist.length; i++) {
						deleteFile(filelist[i]);
					}
				}
				// For a directory this removes it once it is emptied; for a file the earlier
				// delete has already removed it.
				file.delete();
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Seek bar units are milliseconds, matching getCurrentPosition and seekTo, so the
				// labels divide by 1000 to get seconds.
				seekBar.setMax(mVideoView.getDuration());
				time1.setText(secToTime(0));
				time2.setText(secToTime(mVideoView.getDuration() / 1000));
				seekBar.setProgress(0);
				play.setBackgroundResource(R.drawable.camera_record_on_nor);
				mVideoView.start();
				videoZt = true;
				handler.sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				// The position is copied only while playing, so a paused video keeps the bar and
				// label where they are.
				if (mVideoView.isPlaying()) {
					seekBar.setProgress(mVideoView.getCurrentPosition());
					time1.setText(secToTime(mVideoView.getCurrentPosition() / 1000));
					play.setBackgroundResource(R.drawable.camera_record_on_nor);
				}
				if (seekBar.getProgress() == seekBar.getMax()) {
					play.setBackgroundResource(R.drawable.bg_pre);
					videoZt = false;
				}
				// If playback is believed to be running but the VideoView has stopped, the video
				// has finished. Pinning the bar to its maximum lets the play button's restart
				// branch apply.
				if (videoZt) {
					if (!mVideoView.isPlaying()) {
						play.setBackgroundResource(R.drawable.bg_pre);
						videoZt = false;
						seekBar.setProgress(seekBar.getMax());
					}
				}
				// The poll reschedules itself every 500 ms until onDestroy removes the pending
				// messages.
				handler.sendEmptyMessageDelayed(2, 500);
				break;
			}
		}
	};

	// 分享
	public void video_fx(View v) {
		showShare();
	}

	private void showShare() {
		// Stored authorisation for Weibo, QQ and WeChat is removed, and cookies are cleared on
		// authorize, before the share panel opens.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.removeAccount(true);
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		qq.removeAccount(true);
		Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
		weixin.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
		// title标题
		oks.setTitle(getString(R.string.share3));
		// titleUrl标题链接
		oks.setTitleUrl("http://www.app-site.example/");
		// text是分享文本
		oks.setText(getString(R.string.share3_jt));
		// url分享链接
		oks.setUrl("http://www.app-site.example/");
		// comment是对这条分享的评论
		oks.setComment(getString(R.string.share23_jt2));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app-site.example/");
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop, which would otherwise keep posting updates to this screen's
		// views.
		handler.removeMessages(1);
		handler.removeMessages(2);
	}
}
