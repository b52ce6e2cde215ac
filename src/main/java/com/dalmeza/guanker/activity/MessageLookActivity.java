/*
 * Shows one group's messages, handed over as a serialized list, and lets the user delete them one
 * at a time or several at once. goToThis packs a title, a group index and the list into the
 * Intent, and initView unpacks them. Each row's checkbox state is kept in map_xz, keyed by list
 * position, and bj_zt switches rows between checkbox mode and single-delete mode. Every delete
 * removes rows from the database table named MyApplication.yName by message_alarmid. It then
 * rebuilds the group's combined message list in EmphasisLayout.list at index posi.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.DatabaseHelper;
import com.dalmeza.guanker.tool.Message_gj;
import com.dalmeza.guanker.view.EmphasisLayout;
import com.dalmeza.guanker.view.Head_Hurdle_view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息查看
 */
public class MessageLookActivity extends BaseActivity {
	/**
	 * Intent extra keys shared by goToThis and initView: THIS_INT carries the group index,
	 * THIS_LIST the messages and THIS_NAME the header title.
	 */
	public static final String THIS_INT = "MessageLookActivity_int";
	public static final String THIS_LIST = "MessageLookActivity_list";
	public static final String THIS_NAME = "MessageLookActivity";
	private Context context;
	private Head_Hurdle_view head;
	private ArrayList<Message_gj> list;
	private ListView listview;
	private RelativeLayout rel;
	private Button bu_quanxuan, bu_qx, bu_sc;
	private TextView bianji;
	/**
	 * Index into EmphasisLayout.list for the group being viewed; it is 0 when the extra is absent.
	 */
	private int posi;
	/**
	 * 移动动画--显示
	 */
	private TranslateAnimation mShowAction;
	/**
	 * 移动动画--隐藏
	 */
	private TranslateAnimation mHiddenAction;
	/**
	 * map选择多个删除消息
	 */
	private HashMap<Integer, Boolean> map_xz = new HashMap<Integer, Boolean>();
	/**
	 * 编辑消息状态
	 */
	private boolean bj_zt = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_message_look_activity);
		initView();
	}

	private void initView() {
		context = this;
		// 获取数据
		Intent in = getIntent();
		posi = in.getIntExtra(THIS_INT, 0);
		String name = in.getStringExtra(THIS_NAME);
		// 头文件
		head = (Head_Hurdle_view) findViewById(R.id.message_head);
		head.setTextString(name);
		// list数据
		list = (ArrayList<Message_gj>) in.getSerializableExtra(THIS_LIST);
		// listview
		listview = (ListView) findViewById(R.id.message_look_mylistview);
		initListView();
		rel = (RelativeLayout) findViewById(R.id.item_message_look_rel);
		bu_quanxuan = (Button) findViewById(R.id.item_message_look_qunxuan);
		bu_qx = (Button) findViewById(R.id.item_message_look_quxiao);
		bu_sc = (Button) findViewById(R.id.item_message_look_sc);
		bianji = (TextView) findViewById(R.id.item_message_look_bj);
		bu_quanxuan.setOnClickListener(onClick);
		bu_qx.setOnClickListener(onClick);
		bu_sc.setOnClickListener(onClick);
		bianji.setOnClickListener(onClick);
		// Both animations move only along X, by the view's own width, over 500 ms: hide slides
		// from 0 to one width right, and show slides in from one width right back to 0.
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(500);
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		// Every position must have an entry before the list is drawn, because getView and the
		// delete count unbox map_xz.get(i), and a missing key would give null.
		for (int i = 0; i < list.size(); i++) {
			map_xz.put(i, false);
		}

	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		adapter = new MessageAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_message_look_qunxuan:// 全选
				// Marks every current position as checked; the redraw pushes the new values into
				// the visible checkboxes.
				for (int i = 0; i < list.size(); i++) {
					map_xz.put(i, true);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.item_message_look_quxiao:// 取消
				// Leaves edit mode: the edit label slides back in, the button bar slides out, and
				// all selections are cleared so a later edit session starts empty.
				bianji.startAnimation(mShowAction);
				bianji.setVisibility(View.VISIBLE);
				rel.startAnimation(mHiddenAction);
				rel.setVisibility(View.GONE);
				bj_zt = false;
				for (int i = 0; i < list.size(); i++) {
					map_xz.put(i, false);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.item_message_look_sc:// 删除
				int checkedCount = 0;
				// Counts checked rows so the confirm dialog opens only when at least one is
				// selected; otherwise a toast is shown instead.
				for (int i = 0; i < list.size(); i++) {
					if (map_xz.get(i)) {
						checkedCount++;
					}
				}

				if (checkedCount > 0) {
					deleteBj();
				} else {
					toast(R.string.qxzxcx_111);
				}
				break;
			case R.id.item_message_look_bj:// 编辑
				// Enters edit mode; the redraw makes getView show checkboxes and hide each row's
				// single-delete icon.
				rel.startAnimation(mShowAction);
				rel.setVisibility(View.VISIBLE);
				bianji.startAnimation(mHiddenAction);
				bianji.setVisibility(View.GONE);
				bj_zt = true;
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by deleteBj's worker thread after the database work; it restores the non-edit
			// bar and redraws with the list swapped in just before.
			case 1111:// 删除完成
				bianji.startAnimation(mShowAction);
				bianji.setVisibility(View.VISIBLE);
				rel.startAnimation(mHiddenAction);
				rel.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 多个删除
	 */
	private void deleteBj() {
		// Asks for confirmation, then deletes every checked row on a background thread so database
		// work stays off the UI thread. The dialog cannot be dismissed by tapping outside it.
		AlertDialog.Builder abu = new AlertDialog.Builder(context);
		abu.setTitle(R.string.shanchu_xx).setMessage(R.string.shanc_xx_yf);
		abu.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								DatabaseHelper dbHelper = new DatabaseHelper(
										MyApplication.getContext(),
										MyApplication.yName, 1,
										MyApplication.yName);
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								// Collects unchecked messages in order, each marked with var_zt
								// "1"; they become the new list.
								final ArrayList<Message_gj> kept = new ArrayList<Message_gj>();
								for (int i = 0; i < list.size(); i++) {
									if (map_xz.get(i)) {
										db.delete(
												MyApplication.yName,
												"message_alarmid=?",
												new String[] { list.get(i)
														.getMessage_alarmid() });
									} else {
										Message_gj msg = list.get(i);
										msg.setMessage_var_zt("1");
										kept.add(msg);
									}
									System.out.println(i + "         "
											+ map_xz.get(i));
								}
								// The survivors replace list on the main thread, where the adapter
								// reads it; map_xz is rebuilt below to the new size.
								ArrayList<Message_gj> allMessages = new ArrayList<Message_gj>();
								for (int i = 0; i < kept.size(); i++) {
									Message_gj msg = kept.get(i);
									msg.setMessage_var_zt("1");
									allMessages.add(msg);
								}
								// Each entry of the group's list_message_no is inserted at index
								// 0, so they end up reversed ahead of the kept ones. For example,
								// no = [a, b] and kept = [x] gives [b, a, x].
								for (int i = 0; i < EmphasisLayout.list.get(
										posi).getList_message_no().size(); i++) {
									allMessages.add(
											0,
											EmphasisLayout.list.get(posi)
													.getList_message_no()
													.get(i));
								}
								EmphasisLayout.list.get(posi).setList_message_all(allMessages);// 设置消息数据
								dbHelper.close();
								// Fresh selection map sized to the kept list, all false, so
								// positions line up with the shrunk list.
								final HashMap<Integer, Boolean> xz = new HashMap<Integer, Boolean>();
								for (int i = 0; i < kept.size(); i++) {
									xz.put(i, false);
								}
								// List, map and view changes run through the handler because this
								// code is on a worker thread; the handler was created on the main
								// thread with the activity.
								handler.post(new Runnable() {
									public void run() {
										list = kept;
										map_xz = xz;
										bj_zt = false;
									}
								});
								// The Runnable is queued before this zero-delay message on the
								// same looper, so list and map_xz are replaced before message 1111
								// triggers notifyDataSetChanged.
								handler.sendEmptyMessageDelayed(
										1111, 0);
							}
						}).start();
					}

				});
		abu.setNegativeButton(R.string.quxiao, null);
		abu.setCancelable(false);
		abu.show();
	}

	/**
	 * 跳转
	 * 
	 * @param context
	 * @param name
	 * @param position
	 * @param list
	 */
	public static void goToThis(Context context, String name, int position,
			List<Message_gj> list) {
		Intent in = new Intent(context, MessageLookActivity.class);
		in.putExtra(THIS_NAME, name);
		in.putExtra(THIS_INT, position);
		// The cast requires the caller's list to be Serializable, for example an ArrayList;
		// initView casts the extra back to ArrayList.
		in.putExtra(THIS_LIST, (Serializable) list);
		context.startActivity(in);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending 1111 message so the handler does not animate views of a destroyed
		// activity.
		handler.removeMessages(1111);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	MessageAdapter adapter;

	/**
	 * 消息Adapter
	 */
	class MessageAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
			inflater = ((Activity) context).getLayoutInflater();
		}

		@Override
		public int getCount() {
			// Rows are drawn from the activity's list field, which deleteBj replaces, so the count
			// follows the current list.
			return (list != null ? list.size() : 0);
		}

		@Override
		public Message_gj getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			messageListViewTool too;
			final Message_gj message = getItem(position);
			// Row views are reused: a new view gets its child views cached in a holder tag, and a
			// recycled one reads them back from the tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_message_set, parent,
						false);
				too = new messageListViewTool();
				too.gd = (ImageView) view.findViewById(R.id.item_message_set_del);
				too.name = (TextView) view.findViewById(R.id.item_message_set_xx);
				too.time = (TextView) view.findViewById(R.id.item_message_set_time);
				too.ll = (LinearLayout) view.findViewById(R.id.item_message_set_ll);
				too.box = (CheckBox) view.findViewById(R.id.item_message_set_box);
				view.setTag(too);
			} else {
				too = (messageListViewTool) view.getTag();
			}
			if (message == null) {
				return null;
			}

			too.time.setText(R.string.Item_time);
			too.time.append(message.getMessage_alarmtime());
			too.gd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder abu = new AlertDialog.Builder(context);
					abu.setTitle(R.string.shanchu_xx).setMessage(
							R.string.shanc_xx_yf);
					abu.setPositiveButton(R.string.queding,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DatabaseHelper dbHelper = new DatabaseHelper(
											MyApplication.getContext(),
											MyApplication.yName, 1,
											MyApplication.yName);
									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.delete(
											MyApplication.yName,
											"message_alarmid=?",
											new String[] { message
													.getMessage_alarmid() });
									// Single delete runs on the UI thread and removes the row from
									// the shown list by its position. It then rebuilds the group's
									// combined list the same way deleteBj does.
									list.remove(position);
									ArrayList<Message_gj> allMessages = new ArrayList<Message_gj>();

									for (int i = 0; i < list.size(); i++) {
										Message_gj msg = list.get(i);
										msg.setMessage_var_zt("1");
										allMessages.add(msg);
									}
									for (int i = 0; i < EmphasisLayout.list.get(
											posi).getList_message_no().size(); i++) {
										allMessages.add(
												0,
												EmphasisLayout.list.get(posi)
														.getList_message_no()
														.get(i));
									}
									EmphasisLayout.list.get(posi).setList_message_all(allMessages);// 设置消息数据
									dbHelper.close();
									notifyDataSetChanged();
								}

							});
					abu.setNegativeButton(R.string.quxiao, null);
					abu.setCancelable(false);
					abu.show();
				}
			});

			// A var_zt of "0" gives the pressed background and any other value the default one;
			// messages rebuilt after a delete are set to "1".
			if (message.getMessage_var_zt().equals("0")) {
				too.ll.setBackgroundResource(R.drawable.ic_more_item_middle_pressed);
			} else {
				too.ll.setBackgroundResource(R.drawable.ic_more_item_middle_default);
			}
			// The listener is replaced before setChecked below, so on a recycled view the
			// programmatic check writes to this row's position and not to the position the view
			// last showed.
			too.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						map_xz.put(position, true);
					} else {
						map_xz.put(position, false);
					}

				}
			});
			// Restores the stored selection for this position; the listener just set writes the
			// same value back.
			too.box.setChecked(map_xz.get(position));
			// In edit mode the checkbox replaces the single-delete icon; otherwise the icon shows
			// and the checkbox is hidden.
			if (bj_zt) {
				too.box.setVisibility(View.VISIBLE);
				too.gd.setVisibility(View.GONE);
			} else {
				too.box.setVisibility(View.GONE);
				too.gd.setVisibility(View.VISIBLE);
			}
			return view;
		}

		class messageListViewTool {
			public TextView name;
			public TextView time;
			public ImageView gd;
			public ImageView im;
			public LinearLayout ll;
			public CheckBox box;
		}
	}

}
