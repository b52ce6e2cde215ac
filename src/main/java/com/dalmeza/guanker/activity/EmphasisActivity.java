/*
 * Runs the app's home screen: a ViewPager of fragments with three bottom tabs whose icons and text
 * colors follow the selected page, plus handling for the back key, the menu key and update checks.
 * In KanKan mode only the FindLayout page exists, and the overlay image and its layout are hidden.
 * Otherwise the pages are FindLayout, EmphasisLayout and PersonalLayout, and the pager opens on
 * page 1. On creation a silent update check sends an XML request to the server's CMS address and
 * parses the reply, and the menu's update item repeats it with a progress dialog and toasts. Both
 * checks share the banben, updateZt, updateUrl and sNeedUpdate fields, and each reply overwrites
 * them.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.dialog.Dialo_Update_layout;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.ServerModel;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.LogUtil;
import com.dalmeza.guanker.tool.myActivityManage;
import com.dalmeza.guanker.view.EmphasisLayout;
import com.dalmeza.guanker.view.FindLayout;
import com.dalmeza.guanker.view.PersonalLayout;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 看看首页
 * 
 */
public class EmphasisActivity extends FragmentActivity implements VideoStageActivity.Huidiao {
	/**
	 * Static handle to the current instance as a VideoStageActivity.Huidiao, assigned in initView;
	 * calls through it run hui_diao on this activity.
	 */
	public static VideoStageActivity.Huidiao huidiao;
	private EmphasisLayout emphasisLayout;
	private List<Fragment> fragments;
	/**
	 * Number of bottom tabs; SetCurSelText loops this many times over its three-entry TextView
	 * array, so the two must stay in step.
	 */
	private static final int pageSize = 3;
	private TextView emp_text, find_text, per_text;
	private ViewPager viewPager;
	private LinearLayout emp_ll, find_ll, per_ll;
	private ImageView emp, find, per;
	private SharedPreferences preferences;
	/**
	 * Key in the "diaoxiang" preferences file; it becomes true once the user has tapped the
	 * overlay image, which then stays hidden on later launches.
	 */
	private String EMPHASIS = "EMPHASIS";
	private LinearLayout layout;
	private ImageView imageView;
	/**
	 * Set by the first back press and cleared again by mHandler, which gives the second press a
	 * 2000 ms window.
	 */
	private boolean canQuit = false;
	/**
	 * Built during construction on the UI thread, so its messages run there; it ignores what was
	 * sent and only clears canQuit.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			canQuit = false;
		};
	};
	private PopupWindow popWindow;
	private boolean exitProcess = false;
	/**
	 * Records whether the popup's key listener has already seen a MENU event; it is cleared on
	 * every dismiss, so each new popup starts clear.
	 */
	private boolean isPopShowing = false;
	private String banben = "";
	/**
	 * Taken from the NeedUpdate attribute of the last UPDATE_INFO element read: true for "1" or
	 * "2", false for anything else.
	 */
	private boolean updateZt = false;
	/**
	 * Text of the last URL element read; it is handed to the update dialog.
	 */
	private String updateUrl = "";
	private String sNeedUpdate;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 关闭标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emphasisactivity);
		// A non-null bundle means the system is recreating this activity; instead of restoring it,
		// the code shows a toast, reopens MainActivity and finishes without building any views or
		// checking for updates.
		if (savedInstanceState != null) {
			Toast.makeText(EmphasisActivity.this, R.string.abgz2, 1000).show();
			Intent intent = new Intent(EmphasisActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			initView();
			checkUpdateQuietly();// 实际上是发了个请求，为了得到updateUrl.
		}
	}

	private void initView() {
		huidiao = this;
		layout = (LinearLayout) findViewById(R.id.emp_ac_ll);
		imageView = (ImageView) findViewById(R.id.emp_ac_im);
		preferences = getSharedPreferences("diaoxiang", MODE_PRIVATE);
		// In KanKan mode the overlay image and its layout are hidden whatever the stored flag
		// says.
		if (MainActivity.KanKan) {
			imageView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}
		Boolean emphasisShown = preferences.getBoolean(EMPHASIS, false);
		if (emphasisShown) {
			imageView.setVisibility(View.GONE);
		}
		// Tapping the overlay stores the flag with commit, which writes synchronously, and then
		// hides the image; the check above reads the flag, so the image does not come back.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean(EMPHASIS, true);
				edit.commit();
				imageView.setVisibility(View.GONE);
			}
		});
		myActivityManage.removeAll();
		InitTextView();
		InitViewPager();
	}

	/**
	 * 初始化下面文字框
	 */
	private void InitTextView() {
		emp = (ImageView) findViewById(R.id.emphasis);
		find = (ImageView) findViewById(R.id.find);
		per = (ImageView) findViewById(R.id.personal);
		emp_text = (TextView) findViewById(R.id.emphasis_text);
		find_text = (TextView) findViewById(R.id.find_text);
		per_text = (TextView) findViewById(R.id.personal_text);
		emp_ll = (LinearLayout) findViewById(R.id.emphasis_ll);
		find_ll = (LinearLayout) findViewById(R.id.find_ll);
		per_ll = (LinearLayout) findViewById(R.id.personal_ll);
		// Listener indices are pager positions, not on-screen order: find is 0, emphasis 1 and
		// personal 2, matching the order in which InitViewPager adds FindLayout, EmphasisLayout
		// and PersonalLayout.
		emp_ll.setOnClickListener(new MyOnClickListener(1));
		find_ll.setOnClickListener(new MyOnClickListener(0));
		per_ll.setOnClickListener(new MyOnClickListener(2));
		// These starting icons are the same set SetCurSelText(0) applies, with the find tab in its
		// selected variant.
		emp.setImageResource(R.drawable.tab1);
		find.setImageResource(R.drawable.tab3_1);
		per.setImageResource(R.drawable.tab4);
	}

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		emphasisLayout = new EmphasisLayout();
		fragments = new ArrayList<Fragment>();
		fragments.add(new FindLayout());
		// KanKan mode gets only the FindLayout page, though emphasisLayout is still constructed
		// above and hui_diao can reach it.
		if (!MainActivity.KanKan) {
			fragments.add(emphasisLayout);
			fragments.add(new PersonalLayout());
		}
		viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager(), fragments));
		// The adapter doubles as the page-change listener, so a swipe updates the tabs through
		// onPageSelected.
		viewPager.setOnPageChangeListener((myPagerAdapter) viewPager.getAdapter());
		if (MainActivity.KanKan) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(1);
			// Sets the highlight directly instead of relying on the listener to report this first
			// selection.
			SetCurSelText(1);
		}
	}

	/**
	 * Marks tab index as selected; the drawable with the _1 suffix is the selected variant, and
	 * text colors follow the same index. For example, index 1 gives emp tab1_1, find tab3 and per
	 * tab4, and only emp_text gets main_sel. An index outside 0 to 2 changes no icon and leaves
	 * every label in main_nor.
	 */
	private void SetCurSelText(int index) {
		switch (index) {
		case 0:
			emp.setImageResource(R.drawable.tab1);
			find.setImageResource(R.drawable.tab3_1);
			per.setImageResource(R.drawable.tab4);
			break;
		case 1:
			find.setImageResource(R.drawable.tab3);
			emp.setImageResource(R.drawable.tab1_1);
			per.setImageResource(R.drawable.tab4);
			break;
		case 2:
			emp.setImageResource(R.drawable.tab1);
			find.setImageResource(R.drawable.tab3);
			per.setImageResource(R.drawable.tab4_1);
			break;
		}
		// Array order mirrors pager positions, so v[index] is the label of the selected page.
		TextView[] v = { find_text, emp_text, per_text };
		for (int i = 0; i < pageSize; i++) {
			TextView view = v[i];
			if (i == index) {
				view.setTextColor(getResources().getColor(R.color.main_sel));
			} else {
				view.setTextColor(getResources().getColor(R.color.main_nor));
			}
		}
	}

	/**
	 * 底部标签的点击监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager position this tab jumps to, fixed by the constructor.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			SetCurSelText(index);
			viewPager.setCurrentItem(index);
		}

	}

	/**
	 * Returns true and so consumes the key, unless a branch passes it to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bo_return = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In KanKan mode one back press returns to MainActivity and finishes this activity,
			// with no confirmation window.
			if (MainActivity.KanKan) {
				Intent intent = new Intent(EmphasisActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				bo_return = super.onKeyDown(keyCode, event);
			} else {
				// The first back press only arms canQuit and schedules its reset 2000 ms later. A
				// second press inside that window finishes the activity with exitProcess set, and onDestroy
				// then ends the process. Held-key repeats go to the default handling.
				if (event.getRepeatCount() == 0) {
					if (!canQuit) {
						Toast toast = Toast.makeText(this, R.string.muilty_quit, 500);
						toast.setGravity(Gravity.CENTER, 0, 0);
						LinearLayout toastView = (LinearLayout) toast.getView();
						ImageView toastIcon = new ImageView(getApplicationContext());
						toastIcon.setImageResource(R.drawable.ic_launcher2);
						toastView.addView(toastIcon, 0);
						toast.show();
						canQuit = true;
						// Any message clears canQuit; the what value 1 is never checked.
						mHandler.sendEmptyMessageDelayed(1, 2000);
					} else {
						exitProcess = true;
						finish();
					}
				} else {
					bo_return = super.onKeyDown(keyCode, event);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Each MENU press that reaches the activity builds and shows a new popup.
			setMenu();
		} else {
			bo_return = super.onKeyDown(keyCode, event);
		}
		return bo_return;
	}

	/**
	 * Builds a full-screen popup from pop_dialog_menu, shown at the bottom of the decor view, and
	 * wires its five items. Exit finishes this activity; login opens MainActivity and then
	 * finishes; cancel only dismisses; update and feedback leave the popup open.
	 */
	private void setMenu() {
		View view = getLayoutInflater().inflate(R.layout.pop_dialog_menu, null);
		// 参数：布局View；宽；搞；是否获取焦点
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popWindow.setBackgroundDrawable(new BitmapDrawable());// 必须和setFocusable一起用 dismiss才会起作用
		popWindow.setAnimationStyle(R.style.pop_animation);

		// 这两句弹出软键盘（在打开popupwindow，pop有输入框的情况下）
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.pop_menu_tc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// t退出
				popWindow.dismiss();
				finish();
			}
		});
		view.findViewById(R.id.pop_menu_qx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
			}
		});
		view.findViewById(R.id.pop_menu_dl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登录
				popWindow.dismiss();
				Intent intent = new Intent(EmphasisActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		view.findViewById(R.id.pop_gx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新
				update();
			}
		});
		view.findViewById(R.id.pop_fk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 反馈
				startActivity(new Intent(EmphasisActivity.this, FeedbackActivity.class));
			}
		});

		// A touch that reaches the root view without being taken by an item dismisses and clears
		// the popup; returning false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				return false;
			}
		});

		view.setFocusableInTouchMode(true);
		// Only a MENU event arriving while the flag is clear is let through, and it just sets the
		// flag; the next key event of any kind dismisses the popup.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 第一次按下的时候应该是不进入的，那作用是在后面
				if (keyCode == KeyEvent.KEYCODE_MENU && !isPopShowing) {
					isPopShowing = true;
				} else {
					isPopShowing = false;
					popWindow.dismiss();
				}
				return false;
			}
		});
		// Clearing the flag on every dismissal means the next popup's key listener does not start
		// with the flag already set.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopShowing = false;
			}
		});
	}

	/**
	 * 更新
	 */
	public void update() {
		// Reset first, because checkUpdateQuietly may have left this true; otherwise a response without an
		// UPDATE_INFO change could still open the dialog.
		updateZt = false;
		// Version name from the package, written into the request's Version attribute; getVersion
		// returns null if the lookup fails.
		banben = getVersion();
		LogUtil.d("qqq", banben);
		ServerModel servers = AccountManager.getInstance().getServers();

		// The request carries the server's ScId and this version name; the callback below parses
		// the reply.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<MESSAGE Version=\"1.0\">\n"
				+ "<CV_HEADER MsgType=\"MSG_SC_GET_UPDATE_INFO_REQ\" MsgSeq=\"1234\" />\n" + "<SC_INFO ScId=\"" + servers.getScId() + "\" SCType=\"2\" IP=\"10.10.10.10\" Version=\""
				+ banben + "\"\n" + "Fac=\"ZXE_ANDROID\" />\n" + "</MESSAGE>";
		LogUtil.d("qqq", "+xml+   " + xml);
		String url = servers.getCms();
		// The callback keeps its ProgressDialog in a field: onPreExecute creates and shows it and
		// onPostExecute dismisses it, so onPostExecute depends on onPreExecute having run first.
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {
			ProgressDialog progressDialog;

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", result + "   " + isError);
				if (!isError) {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						int eventType = parser.getEventType();

						// A single pass over the reply: RESULT is checked, UPDATE_INFO sets the
						// flags, URL fills updateUrl, and the closing UPDATE_INFO tag acts on
						// them. For example, NeedUpdate="2" with a URL child before the close
						// shows the dialog with that URL, while NeedUpdate="0" shows the no-update
						// toast.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagname = parser.getName();
								if (tagname.equals("RESULT")) {
									String Value = parser.getAttributeValue(null, "Value");
									parser.getAttributeValue(null, "ErrorCode");
									// Any Value other than "OK" says the check failed, closes the
									// loading dialog and returns at once, so no later element is
									// read and neither the update dialog nor the no-update toast
									// is shown.
									if (Value.equals("OK")) {

									} else {
										Toast.makeText(EmphasisActivity.this.getApplicationContext(), R.string.shanchugood3, 1000).show();
										progressDialog.dismiss();
										return;
									}
								} else if (tagname.equals("UPDATE_INFO")) {
									LogUtil.d("qqq", parser.getAttributeValue("", "NeedUpdate"));
									sNeedUpdate = parser.getAttributeValue("", "NeedUpdate");
									if (parser.getAttributeValue("", "NeedUpdate").equals("1")) {
										updateZt = true;
									} else if (parser.getAttributeValue("", "NeedUpdate").equals("2")) {
										updateZt = true;
									} else {
										updateZt = false;
									}

								} else if (tagname.equals("URL")) {
									// The dialog is built when UPDATE_INFO closes, so a URL
									// element only reaches it if it appears before that end tag;
									// otherwise updateUrl keeps its value from an earlier response, or
									// "" if none.
									updateUrl = parser.nextText();
									LogUtil.d("qqq", updateUrl);
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equals("UPDATE_INFO")) {
									if (updateZt) {
										AlertDialog.Builder builder = new AlertDialog.Builder(EmphasisActivity.this);
										Dialo_Update_layout view = new Dialo_Update_layout(EmphasisActivity.this);
										// Not cancelable, so the back key and outside touches do
										// not close it; the Dialo_Update_layout view receives the
										// Dialog, the URL and the NeedUpdate text after show.
										builder.setCancelable(false);
										builder.setView(view);
										Dialog aDialog = builder.show();
										view.setDialog(aDialog);
										view.setUrl(updateUrl);
										view.setsNeedUpdate(sNeedUpdate);
									} else {
										Toast.makeText(EmphasisActivity.this.getApplicationContext(), R.string.wxsj, 1000).show();
									}
								}
							default:
								break;
							}
							eventType = parser.next();
						}

					} catch (XmlPullParserException e) {
						e.printStackTrace();
						Toast.makeText(EmphasisActivity.this.getApplicationContext(), R.string.shanchugood3, 1000).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(EmphasisActivity.this.getApplicationContext(), R.string.shanchugood3, 1000).show();
					}

				} else {
					Toast.makeText(EmphasisActivity.this.getApplicationContext(), R.string.shanchugood3, 1000).show();
				}
				// Reached on every path except the early return for a non-OK RESULT, which
				// dismisses on its own.
				progressDialog.dismiss();
			}

			@Override
			public void onPreExecute() {
				progressDialog = new ProgressDialog(EmphasisActivity.this);
				progressDialog.setMessage(getText(R.string.progress_load_data_message));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	/**
	 * Supplies the fragment list to the ViewPager and, as its registered page-change listener,
	 * keeps the tab highlight in step with swipes.
	 */
	class myPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private List<Fragment> fragmentsList;
		private FragmentManager fm;

		/**
		 * Leaves fragmentsList null, so getCount and getItem need setFragments to supply a list
		 * first.
		 */
		public myPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		/**
		 * Empty override: pages scrolled off screen are not detached, so every fragment stays
		 * attached for as long as the adapter is in use.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			fragmentsList.get(position);
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged treat every page as changed, so the pager asks
		 * for pages again through getItem after setFragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Removes each fragment of the given list from the manager and runs that removal at once
		 * with executePendingTransactions, then swaps in the list and notifies the pager; with
		 * null it skips the removal.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			fragmentsList = fragments;
			notifyDataSetChanged();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			SetCurSelText(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the double-back exit sets exitProcess. Leaving through the menu finishes the activity
		// without ending the process.
		if (exitProcess) {
			Runtime.getRuntime().exit(0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from other activities, so
		// SplashActivity.frontActivity points here whenever this screen comes back to the front.
		SplashActivity.frontActivity = EmphasisActivity.this;
	}

	/**
	 * Refreshes the emphasisLayout fragment through three of its members in turn; emphasisLayout
	 * is assigned in InitViewPager, so this needs initView to have run.
	 */
	@Override
	public void hui_diao() {
		// 我的关注更新
		emphasisLayout.getAdapter().notifyDataSetChanged();
		// 删除成功拦截
		emphasisLayout.YinCang();
		// 通知专栏信息更新
		emphasisLayout.slideShow.shaxin();
	}

	/**
	 * 获取本地版本
	 */
	public String getVersion() {
		// Stays null if the package lookup throws; string concatenation in the callers then writes
		// the text "null" into the request.
		String versionName = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 启动时静默检查更新
	 */
	public void checkUpdateQuietly() {
		// Sends the same request as update() but without a progress dialog or toasts: failures are
		// only printed, a non-OK RESULT returns silently, and only a needed update produces any
		// UI.
		banben = getVersion();
		LogUtil.d("qqq", banben);
		ServerModel servers = AccountManager.getInstance().getServers();

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<MESSAGE Version=\"1.0\">\n"
				+ "<CV_HEADER MsgType=\"MSG_SC_GET_UPDATE_INFO_REQ\" MsgSeq=\"1234\" />\n" + "<SC_INFO ScId=\"" + servers.getScId() + "\" SCType=\"2\" IP=\"10.10.10.10\" Version=\""
				+ banben + "\"\n" + "Fac=\"ZXE_ANDROID\" />\n" + "</MESSAGE>";
		LogUtil.d("qqq", "+xml+   " + xml);
		String url = servers.getCms();
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", result + "   " + isError);
				if (!isError) {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						int eventType = parser.getEventType();

						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagname = parser.getName();
								if (tagname.equals("RESULT")) {
									String Value = parser.getAttributeValue(null, "Value");
									parser.getAttributeValue(null, "ErrorCode");
									if (Value.equals("OK")) {

									} else {
										// Returns without showing anything, and updateZt and
										// updateUrl keep the values they already had.
										return;
									}
								} else if (tagname.equals("UPDATE_INFO")) {
									LogUtil.d("qqq", parser.getAttributeValue("", "NeedUpdate"));
									sNeedUpdate = parser.getAttributeValue("", "NeedUpdate");
									if (parser.getAttributeValue("", "NeedUpdate").equals("1")) {
										updateZt = true;
									} else if (parser.getAttributeValue("", "NeedUpdate").equals("2")) {
										updateZt = true;
									} else {
										updateZt = false;
									}

								} else if (tagname.equals("URL")) {
									updateUrl = parser.nextText();
									LogUtil.d("qqq", updateUrl);
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equals("UPDATE_INFO")) {
									// Unlike update(), a false flag shows nothing here.
									if (updateZt) {
										AlertDialog.Builder builder = new AlertDialog.Builder(EmphasisActivity.this);
										Dialo_Update_layout view = new Dialo_Update_layout(EmphasisActivity.this);
										builder.setView(view);
										builder.setCancelable(false);
										Dialog aDialog = builder.show();
										view.setDialog(aDialog);
										view.setUrl(updateUrl);
										view.setsNeedUpdate(sNeedUpdate);
									}
								}
							default:
								break;
							}
							eventType = parser.next();
						}

					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

}
