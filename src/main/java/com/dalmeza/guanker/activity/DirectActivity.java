/*
 * Shows one camera's detail page: a 16:9 header image, the camera name, a collapsible intro text
 * and a list of comments with nested replies. goToThis packs a CameraModel and an int into the
 * intent, and initView unpacks them before wiring the views. The handler loads the header
 * thumbnail. Tapping the image opens VideoStageActivity with the camera's fields, and the share
 * icon opens the ShareSDK one-key share dialog. Pull-to-refresh and load-more each start a task
 * that waits, then refreshes the adapter and ends the list's busy state.
 */
package com.dalmeza.guanker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.CommentMan;
import com.dalmeza.guanker.tool.MyTouch;
import com.dalmeza.guanker.view.RefreshListView;

import java.util.List;

public class DirectActivity extends BaseActivity implements
		RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private ImageView back, fx,tup;
	private RefreshListView listview;
	private MyAdapter adapter;
	private List<CommentMan> mlist;
	private int pos = 0;
	private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask mLoadMoreAsynTask;
	private CameraModel camera;
	private TextView pl, gz, zan, jian, name;
	/**
	 * Intent extra keys that goToThis writes and initView reads: DIRECT holds the camera and
	 * DIRECT2 holds the int.
	 */
	static final String DIRECT = "DIRECT";
	static final String DIRECT2 = "DIRECT2";
	private RelativeLayout layout;
	/**
	 * "up" means the full intro is showing and "down" means it is cut short. It starts as "up", so
	 * the first changStatus call from initView collapses the text.
	 */
	private String status = "up";
	private String str = "在中国古代就有：“上下四方曰宇[1] ，往古来今曰宙”的说法，东，南，西，北等一切地点，是无边无际的；“宙”指-----在中国古代就有：“上下四方曰宇[1] ，往古来今曰宙”的说法，东，南，西，北等一切地点，是无边无际的；“宙”指-----在中国古代就有：“上下四方曰宇[1] ，往古来今曰宙”的说法，东，南，西，北等一切地点，是无边无际的；“宙”指-----";
	private String str_show = "";
	/**
	 * Intro texts of at least 50 characters are collapsed to their first 50 plus "..."; shorter
	 * ones are shown plain with no arrow.
	 */
	private int maxlength = 50;
	/**
	 * Read from DIRECT2 with a default of 0 and passed on to VideoStageActivity as CONTENT_INDER.
	 */
	private int num;
	Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 111:
				if (camera.getThumbUrl().equals("")) {
					ha.sendEmptyMessageDelayed(111, 500);
					ImageLoader.getInstance().displayImage(
							"myca:///" + camera.getId(), tup,
							MyApplication.options,
							MyApplication.animateFirstListener);
				} else {
					ImageLoader.getInstance().displayImage(camera.getThumbUrl(),
							tup, MyApplication.options);
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_activity);
		initView();
	}

	private void initView() {

		layout = (RelativeLayout) findViewById(R.id.direct_relat);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The cast requires the header layout's parent to be a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		// Integer division runs first, so a 1080 px wide screen gives 1080/16 = 67, then 67*9 =
		// 603 px instead of 607.5.
		linearParams.height = 0 + (width / 16 * 9);
		layout.setLayoutParams(linearParams);

		Intent in = this.getIntent();
		// The activity must be started through goToThis. camera is dereferenced below without a null
		// check.
		camera = in.getParcelableExtra(DIRECT);
		// Falls back to 0 when the intent carries no DIRECT2 extra.
		num = in.getIntExtra(DIRECT2, 0);
		name = (TextView) findViewById(R.id.direck_tv);
		name.setText(camera.getName());
		pl = (TextView) findViewById(R.id.direct_pl);
		gz = (TextView) findViewById(R.id.direct_gz);
		zan = (TextView) findViewById(R.id.direct_zan);
		back = (ImageView) findViewById(R.id.direck_back);
		fx = (ImageView) findViewById(R.id.direck_shake);
		listview = (RefreshListView) findViewById(R.id.direct_refreshListView1);
		jian = (TextView) findViewById(R.id.direct_jianjie);
		tup=(ImageView) findViewById(R.id.dir_imv);
		
		// A zero delay still queues the first load on the main looper, so it runs after initView
		// returns.
		ha.sendEmptyMessageDelayed(111, 0);
		zan.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		fx.setOnClickListener(clickListener);
		tup.setOnClickListener(clickListener);
		if (str.length() < maxlength) {
			jian.setText(str);
		} else {
			changStatus();
		}
		initListview();
	}

	/**
	 * Starting the activity through this method is what puts both extras in place. CameraModel
	 * must be Parcelable, since initView reads it back with getParcelableExtra.
	 */
	public static void goToThis(Context context, CameraModel camera, int num) {
		Intent in = new Intent(context, DirectActivity.class);
		in.putExtra(DIRECT, camera);
		in.putExtra(DIRECT2, num);
		context.startActivity(in);
	}

	android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.direck_back:
				finish();
				break;
			case R.id.direck_shake:
				showShare();
				break;
			case R.id.dir_imv:
				// Hands VideoStageActivity preview type 0, the camera's vcu id, id and name, num,
				// and a true flag.
				Intent intent = new Intent();
				intent.putExtra(VideoStageActivity.CONTENT_PREVIEW_TYPE, 0);
				intent.putExtra(VideoStageActivity.CONTENT_VCUID, camera.getVcuId());
				intent.putExtra(VideoStageActivity.CONTENT_CAMID, camera.getId());
				intent.putExtra(VideoStageActivity.CONTENT_NAME, camera.getName());
				intent.putExtra(VideoStageActivity.CONTENT_INDER, num);
				intent.putExtra(VideoStageActivity.CONTENT_BOOL, true);
				intent.setClass(DirectActivity.this, VideoStageActivity.class);
				// Only an online camera sends lixian as false. Any other status sends true.
				if (camera.getStatus() == CameraModel.STATUS_ONLINE) {
					intent.putExtra(VideoStageActivity.CONTENT_LIXIAN, false);
				} else {
					intent.putExtra(VideoStageActivity.CONTENT_LIXIAN, true);
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toggles the intro text between the collapsed and expanded forms. One placeholder character
	 * is appended to the text, and both an arrow ImageSpan and a ClickableSpan cover it. Tapping
	 * the arrow therefore calls this method again and flips the state back.
	 */
	private void changStatus() {
		jian.setText("");
		Drawable drawable = null;
		if (status.equals("down")) {
			drawable = getResources()
					.getDrawable(R.drawable.icon_arrow_up);
			status = "up";
			str_show = str;
			// Expanding allows 10000 lines, which in practice removes the line limit.
			jian.setMaxLines(10000);
		} else if (status.equals("up")) {
			drawable = getResources().getDrawable(R.drawable.icon_arrow_down);
			status = "down";
			// For example, a 150-character text becomes its first 50 characters plus "...", which
			// is 53 characters.
			str_show = str.substring(0, maxlength);
			str_show = str_show + "...";
		}
		String spanString = str_show;
		spanString = spanString.substring(0, spanString.length());
		// The bounds box runs from half the intrinsic height down to the full height. A 48x48 icon
		// gets (0, 24, 48, 48) and is drawn 24 px tall.
		drawable.setBounds(0, drawable.getIntrinsicHeight() / 2,
				drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The trailing "s" only reserves a character for the spans. In the 53-character collapsed
		// case, both spans cover the range 53 to 54.
		SpannableString spannable = new SpannableString(spanString.toString()
				+ "s");
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannable.setSpan(span, spanString.toString().length(), spanString
				.toString().length()
				+ "s".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ClickableSpan rightClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				changStatus();
			}

		};
		spannable.setSpan(rightClickableSpan, spanString.toString().length(),
				spanString.toString().length() + "s".length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		jian.setText(spannable);
		// A movement method must be set for the ClickableSpan to receive taps on the TextView.
		jian.setMovementMethod(new MyTouch());
	}

	/**
	 * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	class listviewToo {
		ImageView im;
		TextView name, pl;
		LinearLayout ll;
	}

	/**
	 * Adapter over the comment list, where a null list counts as empty.
	 */
	class MyAdapter extends BaseAdapter {
		private boolean zt = true;
		private List<CommentMan> list;
		private Context context;
		LayoutInflater inflater = null;

		public MyAdapter(List<CommentMan> list, Context context) {
			this.list = list;
			this.context = context;
			// Uses the enclosing activity's inflater, not one obtained from the context argument.
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public CommentMan getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return list != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view1 = convertView;
			listviewToo too = null;
			// getItem returns null only when the list is null.
			CommentMan cm = getItem(position);
			if (view1 == null) {
				view1 = inflater.inflate(R.layout.item_comment, parent, false);
				too = new listviewToo();
				too.im = (ImageView) view1.findViewById(R.id.item_comment_im);
				too.ll = (LinearLayout) view1.findViewById(R.id.item_comment_ll);
				too.name = (TextView) view1
						.findViewById(R.id.item_comment_name1);
				too.pl = (TextView) view1.findViewById(R.id.item_comment_pl);
				view1.setTag(too);
			} else {
				too = (listviewToo) view1.getTag();
			}
			if (cm == null) {
				view1 = null;
			} else {
				too.pl.setText(cm.getVal());
				// rows are recycled, so the row's old replies go before this comment's are added
				too.ll.removeAllViews();
				if (cm.getCm() != null) {
					// The first reply level starts with 20 px padding. Each deeper level is
					// wrapped again by buildReplyView.
					too.ll.addView(buildReplyView(context, 20, cm.getCm()));
				}
			}
			return view1;
		}

		// builds the view for a reply, recursing into its own reply first
		private LinearLayout buildReplyView(Context context, int pad, CommentMan cm) {
			LinearLayout layout1 = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.add_item, null);
			TextView view = (TextView) layout1.findViewById(R.id.add_name);
			TextView pl = (TextView) layout1.findViewById(R.id.add_pl);
			ImageView view1 = (ImageView) layout1.findViewById(R.id.add_im);
			pl.setText(cm.getVal());
			// Each reply gets its own vertical wrapper with 20 px padding on all sides, so every
			// further reply is indented once more.
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			// A nested reply is added before this reply's own row. For comment A with reply B,
			// which has reply C, B's wrapper holds C's wrapper first and then B's row.
			if (cm.getCm() != null) {
				CommentMan cm0 = cm.getCm();
				layout.addView(buildReplyView(context, 20, cm0));
			}
			layout.addView(layout1);
			return layout;
		}
	}

	/**
	 * This task ends a pull-to-refresh (OnRefresh starts it). Its background work is only a 1 s
	 * sleep.
	 */
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on a background thread, so the one-second wait does not block the UI.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, where touching the adapter and the list is
			// allowed.
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		}

	}

	/**
	 * This task is started by OnLoadMore and ends the load-more state.
	 */
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Same one-second background wait as the refresh task.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter.notifyDataSetChanged();
			// Ends the load-more state of RefreshListView.
			listview.onLoadMoreComplete(true);
		}

	}

	private void showShare() {

		// The SDK is initialised before getPlatform is called for the three platforms below.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);// 移除sina账户授权
		weibo.removeAccount(true);
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);// 移除QQ账户授权
		qq.removeAccount(true);
		Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);// 移除微信账户授权
		weixin.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);// 清除SSO授权

		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.share-site.example/");
		oks.setText("我是分享文本");
		oks.setImagePath("/sdcard/test.jpg"); // 确保SDcard下面存在此张图片
		oks.setUrl("http://www.share-site.example/");
		oks.setComment("我是测试评论文本"); // 我对此页面的评论
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-site.example/");

		// The dialog opens after all the share fields have been set.
		oks.show(this);
	}

	public void initListview() {

	}

	@Override
	public void OnLoadMore() {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		mLoadMoreAsynTask = new LoadMoreDataAsynTask();
		mLoadMoreAsynTask.execute();
	}

	@Override
	public void OnRefresh() {
		// Same rule as OnLoadMore: each pull-to-refresh gets its own task instance.
		mRefreshAsynTask = new RefreshDataAsynTask();
		mRefreshAsynTask.execute();
	}
}
