package com.dalmeza.guanker.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.activity.AddEquipmentsActivity;
import com.dalmeza.guanker.activity.MessageActivity;
import com.dalmeza.guanker.activity.VideoStageActivity;
import com.dalmeza.guanker.activity.WaitActivity;
import com.dalmeza.guanker.adapter.myListviewAdapter;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.DatabaseHelper;
import com.dalmeza.guanker.tool.Message_gj;
import com.dalmeza.guanker.tool.SlideShowView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmphasisLayout extends Fragment {
	private MyListView_to listview;
	private myListviewAdapter adapter;
	public static List<CameraModel> list;
	private ImageView sx, sz, jia;
	private Context context;
	private TextView dian;// 小红点
	private LinearLayout no_ll;
	public static int dian_num = 0;// 红点个数
	private TextView emp_name;//摄像头名称
	public SlideShowView slideShow;
	private boolean isInit;
	private String[] imUrl;
	private ImageView fanhui;//返回
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emp_sz://返回所有推送消息的activity
				context.startActivity(new Intent(context, MessageActivity.class));
				break;
			case R.id.emp_jia://添加监控点activity
				context.startActivity(new Intent(context,
						AddEquipmentsActivity.class));
				break;
			case R.id.emp_fanhui://让listview 回到上面位置 item：0
				listview.setSelection(0);
				break;
			case R.id.emp_sx://刷新监控列表数据
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						R.anim.xz));
				if (isLianWang(getActivity())) {
					loadData();
	
				} else {
					Toast.makeText(getActivity(), R.string.username_err3, 1000)
							.show();
				}
				break;

			}

		}

	};
	public EmphasisLayout() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInit = true;
		View view = inflater.inflate(R.layout.emphasis_layout, null);
		context = getActivity();
		sx = (ImageView) view.findViewById(R.id.emp_sx);
		listview = (MyListView_to) view.findViewById(R.id.emp_listview);
		sz = (ImageView) view.findViewById(R.id.emp_sz);
		jia = (ImageView) view.findViewById(R.id.emp_jia);
		dian = (TextView) view.findViewById(R.id.emp_dian_tv);
		no_ll = (LinearLayout) view.findViewById(R.id.emp_no_ll);
		emp_name=(TextView)view.findViewById(R.id.emp_sxt_name);
		fanhui=(ImageView)view.findViewById(R.id.emp_fanhui);
		fanhui.setOnClickListener(click);
		sz.setOnClickListener(click);
		jia.setOnClickListener(click);
		sx.setOnClickListener(click);
		dian.setVisibility(View.GONE);
		registerBroadcastReceiver();
		return view;
	}

	public void initListView() {
		// 获取数据
		if (WaitActivity.list != null) {// a recreated view keeps the list it showed
			list = WaitActivity.list;
		}
		handler.sendEmptyMessageDelayed(2, 0);
		WaitActivity.list = null;
		YinCang();
		if(list != null && list.size() != 0){
			emp_name.setText(list.get(0).getName());
		}
		adapter = new myListviewAdapter(context, list);
		slideShow=new SlideShowView(getActivity());
		slideShow.setTextName(emp_name);
		slideShow.setAdp(adapter);
		listview.addHeaderView(slideShow,null,false);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if((position - 2) >= 0){
					Intent intent = new Intent();
					CameraModel camera = adapter.getItem(position-2);
					intent.putExtra(VideoStageActivity.CONTENT_PREVIEW_TYPE, 0); // 0单点，1轮循预览
					intent.putExtra(VideoStageActivity.CONTENT_VCUID, camera.getVcuId());
					intent.putExtra(VideoStageActivity.CONTENT_CAMID, camera.getId());
					intent.putExtra(VideoStageActivity.CONTENT_NAME, camera.getName());
					intent.putExtra(VideoStageActivity.CONTENT_INDER,position-2);
					boolean lx = true;
					if(camera.getStatus() == CameraModel.STATUS_ONLINE){
						lx = false;
					}
					intent.putExtra(VideoStageActivity.CONTENT_LIXIAN,lx );
					intent.setClass(getActivity(), VideoStageActivity.class);
					startActivity(intent);
				}
			}
		});
		listview.setonRefreshListener(new MyListView_to.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLianWang(getActivity())) {
					loadData();
				} else {
					Toast.makeText(getActivity(), R.string.username_err3, 1000)
							.show();
					listview.onRefreshComplete();
				}
			}
		});
	}
	public void YinCang(){
		if (list == null) {// 无项目控制listview的隐藏，显示
			listview.setVisibility(View.GONE);
			fanhui.setVisibility(View.GONE);
			no_ll.setVisibility(View.VISIBLE);
		}else if (list.size()==0) {
			listview.setVisibility(View.GONE);
			fanhui.setVisibility(View.GONE);
			no_ll.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			fanhui.setVisibility(View.VISIBLE);
			listview.setIm(fanhui);
			no_ll.setVisibility(View.GONE);
			emp_name.setText(list.get(0).getName());
		}
	}

	private void loadData() {
		String cmd = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<MESSAGE Version=\"1.0\">\n"
				+ "<CV_HEADER MsgType=\"MSG_GET_VCU_LIST_REQ\" MsgSeq=\"12345678\" />\n"
				+ "<USER_PROFILE\n" + "ScId=\""
				+ MyApplication.personalManagement.getScId() + "\"\n"
				+ "StampTime=\"20100619200000\"\n" + "GetProfileFlag=\"1\"\n"
				+ "SCType=\"2\" />\n" + "</MESSAGE>";
		String url = MyApplication.personalManagement.getUrl();
		WebDataLoadTask
				.request(url, cmd, callback, AsyncTask.THREAD_POOL_EXECUTOR, getActivity());
	}

	WebDataLoadTask.OnWebDataLoadCallback callback = new WebDataLoadTask.OnWebDataLoadCallback() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(String result, boolean isError) {
			if (isError) {// a failed request keeps the list that is shown
				Toast.makeText(context, R.string.pl_ll_23, 1000).show();
				listview.onRefreshComplete();
				return;
			}
			list = CameraModel.cameraParser(result);
			if (list != null) {
				Collections.sort(list, new CameraModel.CameraCompare());
			}
			handler.sendEmptyMessageDelayed(2, 0);
			// 如果需要改状态的放在条目刷新后面
			adapter.setList(list);
			
			Toast.makeText(context, R.string.sxwb, 1000).show();
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
			// 推延时长改状态
			handler.sendEmptyMessageDelayed(1, 500);
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (CameraModel.parseZt) {// 有状态所以直接显示
					YinCang();// 控制listview的隐藏，显示
					slideShow.shaxin();
				} else {
					handler.sendEmptyMessageDelayed(1, 500);
				}
				break;
			case 2:
				dian_num = 0;
				for (int i = 0; list != null && i < list.size(); i++) {
					for (int j = 0; j < list.get(i).getList_message_no().size(); j++) {
						dian_num++;
					}
				}
				handler.sendEmptyMessageDelayed(3, 500);
				break;
			case 3:
				// 显示红点
					if (dian_num == 0) {
						dian.setVisibility(View.GONE);
					} else {
						dian.setVisibility(View.VISIBLE);
					}
					if (dian_num > 99) {
						dian.setText("99+");
					} else {
						dian.setText("" + dian_num);
					}
					handler.sendEmptyMessageDelayed(3, 500);
				break;
			}
		}
	};

	public static boolean isLianWang(Context context) {
		boolean val = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			val = networkInfo.isAvailable();
		} catch (Exception e) {
			val = false;
		}
		return val;
	}

	public myListviewAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		if (slideShow != null) {
			slideShow.stopPlay();
		}
		list = null;
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
		}
	}

	private void showData() {
		if (isInit) {
			isInit = false;
			initListView();
		}
	}

	// ===============推送==============================

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播: the alarm comes from the app's own SIP layer, so no other app may send it; a
		// recreated view registers the receiver once
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 通知栏消息
	private void fasongX(String title, String text) {
		// 获取状态通知栏管理
		NotificationManager mNotificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher2;
		Context context = getActivity();
		CharSequence tickerText = context.getString(R.string.no_xx_1); // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

		// 用上面的属性初始化 Notification 对象
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context, MessageActivity.class); // 点击该通知后要跳转的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, text,
				contentIntent);

		// 把Notification 传递给 NotificationManager
		mNotificationManager.notify(1, notification);
	}

	private final String ACTION_NAME = "发送广播";
	private SharedPreferences sharedPreferences;
	private String message_deviceid, message_vcuid, message_alarmtype,
			message_alarmtime, message_action, message_alarmid,
			message_addition;
	private boolean toZt = false;

	// 动态注册广播
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
				String alarmXml = intent.getExtras().getString("yaner");
				handleAlarmXml(alarmXml);
			}
		}

	};

	private void handleAlarmXml(String alarmXml) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(alarmXml));
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG: {
					String tag = parser.getName();
					// an alarm of a camera that is not in this account's list is dropped
					if (tag.equals("ALARM") && CameraModel.getCamerasById().get(parser.getAttributeValue(null, "DeviceId")) != null) {
						message_deviceid = parser.getAttributeValue(null,
								"DeviceId");
						message_vcuid = parser.getAttributeValue(null, "VcuId");
						message_alarmtype = parser.getAttributeValue(null,
								"AlarmType");
						message_alarmtime = parser.getAttributeValue(null,
								"AlarmTime");
						message_action = parser
								.getAttributeValue(null, "Action");
						message_alarmid = parser.getAttributeValue(null,
								"AlarmID");
						message_addition = parser.getAttributeValue(null,
								"Addition");
						Message_gj mess = new Message_gj();
						mess.setMessage_action(message_action);
						mess.setMessage_addition(message_addition);
						mess.setMessage_alarmid(message_alarmid);
						mess.setMessage_alarmtime(message_alarmtime);
						mess.setMessage_alarmtype(message_alarmtype);
						mess.setMessage_deviceid(message_deviceid);
						mess.setMessage_var_zt("0");
						mess.setMessage_vcuid(message_vcuid);

						Log.e("wang", "CameraModel.getCamerasById():"
								+ CameraModel.getCamerasById());
						Log.e("wang",
								"CameraModel.getCamerasById().get(message_deviceid):"
										+ String.valueOf(CameraModel
												.getCamerasById().get(
														message_deviceid)));
						mess.setName(CameraModel.getCamerasById()
								.get(message_deviceid).getName());
						sharedPreferences = getActivity().getSharedPreferences("TF_XX",
								Context.MODE_PRIVATE);
						String sm_zt = sharedPreferences.getString(
								message_deviceid, "0");
						if (sm_zt.equals("0")) {// 表示本条通知没被读取
							String no_tickerText = getActivity().getString(
									R.string.no_xx_1);// 消息类型
							if (message_alarmtype
									.equals("ALARM_TYPE_MOVE_DECTION")) {
								no_tickerText = getActivity().getString(
										R.string.no_xx_1);
							}
							fasongX(no_tickerText, CameraModel.getCamerasById()
									.get(message_deviceid).getName()
									+ " "
									+ message_alarmtime);
							// 存入list中

							for (int i = 0; list != null && i < list.size(); i++) {
								if (list.get(i).getId().equals(message_deviceid)) {
									ArrayList<Message_gj> list_all = list.get(i)
											.getList_message_all();
									list_all.add(0, mess);
									list.get(i).setList_message_all(list_all);
									ArrayList<Message_gj> list_no = list.get(i)
											.getList_message_no();
									list_no.add(0, mess);
									list.get(i).setList_message_no(list_no);
									break;
								}
							}
							dian_num++;
							if (dian_num > 99) {
								dian.setText("99+");
							} else {
								dian.setText(dian_num + "");
							}
							DatabaseHelper dbHelper = new DatabaseHelper(
									getActivity(), MyApplication.yName, 1,
									MyApplication.yName);
							SQLiteDatabase sqliteDatabase = dbHelper
									.getReadableDatabase();
							ContentValues values = new ContentValues();
							values.put("message_deviceid", message_deviceid);
							values.put("message_vcuid", message_vcuid);
							values.put("message_alarmtype", message_alarmtype);
							values.put("message_alarmtime", message_alarmtime);
							values.put("message_action", message_action);
							values.put("message_alarmid", message_alarmid);
							values.put("message_addition", message_addition);
							values.put("var_zt", "0");
							sqliteDatabase.insert(MyApplication.yName, null, values);
							dbHelper.close();
						}
					}
				}
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
