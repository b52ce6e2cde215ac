/*
 * Shows and edits the settings of one camera, chosen from `EmphasisLayout.list` by the `post`
 * index passed in the launching intent. Each read or change is a hand-built XML message sent
 * through `WebDataLoadTask.request`. Each reply is parsed with an `XmlPullParser` in the
 * callback's `onPostExecute`. At startup the screen reads its extras and queries the share state;
 * unless `offline` is set, it also queries the encode parameters and the guard state. Each of
 * these queries can queue a retry on the Handler `hand` after 500 ms when its reply lacks the
 * expected data. The switch listeners send set requests, and the flags `sy_zt2`, `setYidong_zt`
 * and `setYidong_zt2` decide whether a slide actually sends one. `onDestroy` reports the final
 * name and delete outcome through `VideoStageActivity.huidiao2` and stops `hand` from acting on
 * late messages.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leaking.slideswitch.SlideSwitch;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.LogUtil;
import com.dalmeza.guanker.view.EmphasisLayout;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemSetActivity extends BaseActivity {

	/**
	 * Listeners for these switches are set in `initSlideSwitch`; `slideswitch_sc` does not hold a
	 * setting but opens a delete confirmation when slid open.
	 */
	private SlideSwitch slideswitch_xx, slideswitch_sc, slideswitch_sy,
			slideswitch_ydzc;
	/**
	 * Plain layouts used only as tap targets, routed through `click`.
	 */
	private RelativeLayout slideswitch_cq, slideswitch_fx;
	/**
	 * Spinners shown while a query is pending; `pro_sy` is hidden by handler message 2, `pro_qx`
	 * by message 3 and `pro_ydzc` once `getYidong` finds a matching reply.
	 */
	private ProgressBar pro_sy, pro_qx, pro_ydzc;
	private ImageView set_name, set_ms, im_fx;
	private TextView name, ms;
	/**
	 * `cameraName` starts from the intent and is replaced on a request-code-1 result; `ShareState`
	 * is written only by `getFx2`'s parse and read by handler message 3.
	 */
	private String cameraName, ShareState, camId, vcid;
	/**
	 * Intent extra keys shared by `goToThis` and `initView`, carrying in turn the name, `post`,
	 * `camId`, `vcid` and `offline`.
	 */
	private final static String ITEMSETACTIVITY = "ITEMSETACTIVITY",
			ITEMSETACTIVITY2 = "ITEMSETACTIVITY2",
			ITEMSETACTIVITY3 = "ITEMSETACTIVITY3",
			ITEMSETACTIVITY4 = "ITEMSETACTIVITY4",
			ITEMSETACTIVITY5 = "ITEMSETACTIVITY5";
	/**
	 * Index into `EmphasisLayout.list` used by reboot, delete, share and rename; it becomes 0 when
	 * the extra is absent.
	 */
	private int post;
	private SharedPreferences sharedPreferences;
	/**
	 * True disables the remote controls in `initSlideSwitch`; false when the extra is missing.
	 */
	private boolean offline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_set_activity);
		// Extras are read inside `initView()` before `initSlideSwitch()`, which needs `offline` and
		// `camId`. Do not move the request below ahead of it, since it uses `camId`.
		initView();
		// Runs whether or not `offline` is set, so the share query and its retries happen for
		// offline cameras too.
		getFx2();
	}

	private void initView() {
		slideswitch_xx = (SlideSwitch) findViewById(R.id.slideSwitch_xx);
		slideswitch_cq = (RelativeLayout) findViewById(R.id.slideSwitch_cq);
		slideswitch_sc = (SlideSwitch) findViewById(R.id.slideSwitch_sc);
		slideswitch_fx = (RelativeLayout) findViewById(R.id.slideSwitch_fx);
		slideswitch_sy = (SlideSwitch) findViewById(R.id.slideSwitch_sy);
		slideswitch_ydzc = (SlideSwitch) findViewById(R.id.slideSwitch_ydzc);
		pro_sy = (ProgressBar) findViewById(R.id.pro_sy);
		pro_qx = (ProgressBar) findViewById(R.id.pro_qx);
		pro_ydzc = (ProgressBar) findViewById(R.id.pro_ydzc);
		set_name = (ImageView) findViewById(R.id.item_set_name);
		set_ms = (ImageView) findViewById(R.id.item_set_ms);
		name = (TextView) findViewById(R.id.item_set_name_tv);
		ms = (TextView) findViewById(R.id.item_set_ms_tv);
		im_fx = (ImageView) findViewById(R.id.item_set_qx);

		set_name.setOnClickListener(click);
		set_ms.setOnClickListener(click);
		slideswitch_cq.setOnClickListener(click);
		slideswitch_fx.setOnClickListener(click);

		// `getStringExtra` yields null for a missing key, so `camId` and `vcid` can be null and
		// are then concatenated into the XML requests as they are.
		Intent in = getIntent();
		cameraName = in.getStringExtra(ITEMSETACTIVITY);
		post = in.getIntExtra(ITEMSETACTIVITY2, 0);
		camId = in.getStringExtra(ITEMSETACTIVITY3);
		vcid = in.getStringExtra(ITEMSETACTIVITY4);
		offline = in.getBooleanExtra(ITEMSETACTIVITY5, false);
		name.setText(cameraName);
		// Must come after the extras are read, because it branches on `offline` and uses `camId`
		// as a preferences key.
		initSlideSwitch();
	}

	/**
	 * Dispatches by view id; ids without a case fall through to the empty default.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_set_name:
				ItemSetNameActivity.goToThis(ItemSetActivity.this, cameraName, post);
				break;
			case R.id.item_set_ms:
				gotoActivity(DescribeActivity.class);
				break;
			case R.id.slideSwitch_fx:
				// Tapping this area only ever sends "OFF", and it targets the list entry's
				// `getId()` rather than the `camId` extra.
				setShareState(EmphasisLayout.list.get(post).getId(), "OFF");
				break;
			case R.id.slideSwitch_cq:
				chongqi();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the positive button sends the reboot request; the negative button just closes the
	 * dialog.
	 */
	public void chongqi() {
		AlertDialog.Builder bu = new AlertDialog.Builder(this).setTitle(R.string.txt_cq)
				.setMessage(R.string.reboot);
		bu.setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The DeviceId attribute is the list entry's `getId()`, so the reboot
						// targets whatever entry sits at `post` when the button is pressed.
						String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"MSG_REBOOT_VCU_REQ\" MsgSeq=\"1234\" /><REBOOT_INFO "
								+ "DeviceId=\""
								+ EmphasisLayout.list.get(post).getId()
								+ "\"" + " /></MESSAGE>";

						// The URL comes from `MyApplication.personalManagement`, not from the CMS
						// server that the share, sound and guard requests use.
						String url = MyApplication.personalManagement.getUrl();

						WebDataLoadTask.request(url, xml,
								new WebDataLoadTask.OnWebDataLoadCallback() {

									// Created in `onPreExecute` and dismissed in `onPostExecute`,
									// so the dismiss depends on `onPreExecute` having run first.
									ProgressDialog progressDialog;

									@Override
									public void onPostExecute(String result,
											boolean isError) {
										progressDialog.dismiss();
										// A reply under 10 characters shows the failure message,
										// but the parse below still runs on it.
										if (result.length() < 10) {
											Toast.makeText(ItemSetActivity.this,
													R.string.reboot2, 1000)
													.show();
										}
										XmlPullParser parser = Xml
												.newPullParser();
										try {
											parser.setInput(new StringReader(
													result));
											for (int eventType = parser
													.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
													.next()) {
												switch (eventType) {
												case XmlPullParser.START_TAG:
													String tagName = parser
															.getName();
													if (tagName
															.equals("RESULT")) {
														// The null check comes before the comparison;
														// matching is case-insensitive, so "ok" also counts
														// as success and a missing Value counts as failure.
														if (parser
																.getAttributeValue(
																		null,
																		"Value") != null
																&& parser
																		.getAttributeValue(
																				null,
																				"Value")
																		.equalsIgnoreCase(
																				"OK")) {
															Toast.makeText(
																	ItemSetActivity.this,
																	R.string.reboot3,
																	1000).show();
														} else {
															Toast.makeText(
																	ItemSetActivity.this,
																	R.string.reboot2,
																	1000).show();
														}

													}

													// This `break` leaves only the switch, so the loop
													// runs on to END_DOCUMENT and each RESULT tag shows
													// its own toast.
													break;

												}
											}

										} catch (XmlPullParserException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onPreExecute() {
										progressDialog = new ProgressDialog(
												ItemSetActivity.this);
										progressDialog
												.setMessage(getText(R.string.reboot4));
										progressDialog.setIndeterminate(true);
										progressDialog.setCancelable(true);
										progressDialog.show();
									}
								}, AsyncTask.THREAD_POOL_EXECUTOR,
								ItemSetActivity.this);
					}
				});
		bu.setNegativeButton(R.string.quxiao,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		bu.setIcon(getResources().getDrawable(R.drawable.ic_launcher2));
		bu.show();
	}

	/**
	 * Called once from `initView`; it sets the four switch listeners and restores `slideswitch_xx`
	 * from preferences.
	 */
	public void initSlideSwitch() {

		// When `offline` is true, the sound, motion and reboot controls are disabled and their
		// spinners hidden. Their state is never queried, so `sy_zt2` and `setYidong_zt` stay false
		// and both slide listeners do nothing.
		if (offline) {
			slideswitch_ydzc.setEnabled(false);
			slideswitch_sy.setEnabled(false);
			slideswitch_cq.setEnabled(false);
			pro_ydzc.setVisibility(View.GONE);
			pro_sy.setVisibility(View.GONE);
		} else {
			// Each starts a query that keeps retrying through `hand` until its reply supplies a
			// value.
			get_sound();
			getYidong();
		}

		slideswitch_sc.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {

				// The switch only starts a dialog; choosing confirm calls `delete`, and choosing
				// cancel slides the switch back.
				AlertDialog.Builder bu = new AlertDialog.Builder(ItemSetActivity.this)
						.setTitle(R.string.scsb).setMessage(R.string.sfscsb);
				bu.setPositiveButton(R.string.queding,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete();

							}
						});
				bu.setNegativeButton(R.string.quxiao,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								slideswitch_sc.setState(false);

							}
						});
				// A non-cancelable dialog forces one of the two buttons, so the switch cannot be
				// left open with neither a delete nor a reset.
				bu.setCancelable(false);
				bu.setIcon(getResources().getDrawable(R.drawable.ic_launcher2));
				bu.show();
			}

			@Override
			public void close() {
			}
		});

		slideswitch_sy.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				// `sy_zt2` is false until handler message 2, and again while a `set_sound` request
				// is pending, so slides in those periods change only the switch. Message 2 and
				// `set_sound`'s reply both call `setState` before setting the flag true, so the
				// flag is still false during those calls.
				if (sy_zt2) {
					// Opening sends VideoType "1" and closing sends "0"; the other cached encode
					// values are echoed unchanged.
					set_sound("1");
				}

			}

			@Override
			public void close() {
				if (sy_zt2) {
					set_sound("0");
				}

			}
		});

		slideswitch_ydzc
				.setSlideListener(new com.leaking.slideswitch.SlideSwitch.SlideListener() {

					@Override
					public void open() {
						// `setYidong_zt` stays false until `getYidong` accepts a reply.
						// `setYidong_zt2` starts true and is cleared by a failed set. Example: the
						// state is GUARD and the user closes the switch, so "UNGUARD" is sent. It
						// fails, so the switch is set back to open. If that `setState` reaches
						// this `open`, the call only restores the flag and sends no "GUARD"
						// request.
						if (setYidong_zt) {
							if (!setYidong_zt2) {
								setYidong_zt2 = true;
							} else {
								// `Yidong_zt` records the requested state before the reply, so a
								// failed request can revert the switch to its opposite.
								Yidong_zt = true;
								setYidong("GUARD");
							}
						}

					}

					@Override
					public void close() {
						if (setYidong_zt) {
							if (!setYidong_zt2) {
								setYidong_zt2 = true;
							} else {
								Yidong_zt = false;
								setYidong("UNGUARD");
							}
						}

					}
				});

		// One private preferences file holds a value per `camId`, defaulting to "0".
		sharedPreferences = getSharedPreferences("TF_XX", MODE_PRIVATE);
		final String Text = sharedPreferences.getString(camId, "0");
		if (Text.equals("1")) {
			// Only a stored "1" changes the switch; any other value leaves the position given by
			// the layout.
			slideswitch_xx.setState(false);
		}
		slideswitch_xx.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(camId, "0");
				// `commit` writes synchronously, so the stored value is in place before the
				// listener returns.
				editor.commit();

			}

			@Override
			public void close() {
			
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(camId, "1");
				editor.commit();
				System.out.println("ssssssssssssss");
			}
		});
	}

	/**
	 * Set true only after a successful delete and passed to `huidiao2` from `onDestroy`.
	 */
	private boolean deleteZt = false;

	private void delete() {

		// The DeviceId here is the list entry's `getVcuId()`, not the `vcid` extra, and the
		// request itself carries a RESULT element.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"VISS_MSG_DELETE_DEVICE_REQ\" MsgSeq=\"12345688\" />"
				+ "<RESULT Value=\"OK\" ErrorCode=\"0\" />" + "<DELETE_DEVICE_INFO DeviceId=\""
				+ EmphasisLayout.list.get(post).getVcuId() + "\" /></MESSAGE>";
		LogUtil.d("qqq", "xml+++++  " + xml);

		String url = MyApplication.personalManagement.getUrl();
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {

			ProgressDialog progressDialog;

			@Override
			public void onPreExecute() {
				progressDialog = new ProgressDialog(ItemSetActivity.this);
				progressDialog.setMessage(getText(R.string.progress_load_data_message));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", result);
				// Success is judged only by `isError`; the reply body is logged but not parsed.
				if (!isError) {
					// Removing the entry shifts later entries down, so `post` no longer names this
					// camera; `finish` follows shortly after.
					EmphasisLayout.list.remove(post);
					// Recounts `dian_num` as the sum of every remaining entry's
					// `getList_message_no()` size, one increment per element; for example, entries
					// with 2 and 3 messages give 5.
					EmphasisLayout.dian_num = 0;
					for (int i = 0; i < EmphasisLayout.list.size(); i++) {
						for (int j = 0; j < EmphasisLayout.list.get(i).getList_message_no().size(); j++) {
							EmphasisLayout.dian_num++;
						}
					}
					toast(R.string.shanchugood);
					slideswitch_sc.setState(false);
					deleteZt = true;
					// Finishing leads to `onDestroy`, which reports `deleteZt` as true.
					finish();
				} else {
					toast(R.string.shanchugood2);
				}
				// Dismissed in both branches, after the success branch has already called
				// `finish`.
				progressDialog.dismiss();
			}

		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	/**
	 * `context` is cast to `Activity`, so a non-Activity context throws `ClassCastException`; the
	 * screen starts with request code 100.
	 */
	public static void goToThis(Context context, String name, int post, String camId, String vcid,
			Boolean offline) {
		Intent in = new Intent(context, ItemSetActivity.class);
		in.putExtra(ITEMSETACTIVITY, name);
		in.putExtra(ITEMSETACTIVITY2, post);
		in.putExtra(ITEMSETACTIVITY3, camId);
		in.putExtra(ITEMSETACTIVITY4, vcid);
		in.putExtra(ITEMSETACTIVITY5, offline);
		((Activity) context).startActivityForResult(in, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 carries a new name, read from the "data_name" extra; other codes are
		// ignored.
		switch (requestCode) {
		// Only request code 1 is handled. Updating `cameraName` as well as the label makes
		// `onDestroy()` report the new name.
		case 1:
			if (resultCode == RESULT_OK) {
				String s = data.getStringExtra("data_name");
				cameraName = s;
				name.setText(s);
			}
			break;
		default:
			break;
		}
	}

	public static interface Huidiao2 {
		/**
		 * 回调名字和删除状态
		 */
		void hui_diao(String text, boolean deleteZt);
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, so the receiver always gets the current `cameraName` and
		// `deleteZt`; it needs `VideoStageActivity.huidiao2` to be non-null.
		VideoStageActivity.huidiao2.hui_diao(cameraName, deleteZt);
		super.onDestroy();
		// Clearing `fin_zt` makes `handleMessage` drop anything still queued or sent later by a
		// network callback; the `removeMessages` calls also clear pending codes 1 to 4.
		fin_zt = false;
		hand.removeMessages(1);
		hand.removeMessages(2);
		hand.removeMessages(3);
		hand.removeMessages(4);
	}

	/**
	 * Gate checked at the top of `handleMessage`; true for the life of the screen until
	 * `onDestroy`.
	 */
	private boolean fin_zt = true;
	/**
	 * Null until `get_sound` parses an ENCODE_PARA; `get_sound` keeps retrying while it is null.
	 */
	private String sVideoType = null;
	/**
	 * `sy_zt` is the last confirmed state of `slideswitch_sy`; `sy_zt2` tells its listener whether
	 * a slide may send a request.
	 */
	private boolean sy_zt = false, sy_zt2 = false;

	/**
	 * Message codes: 1 retries `get_sound`, 2 shows the sound switch, 3 applies the share state, 4
	 * retries `getFx2`, 5 retries `getYidong`.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fin_zt) {
				switch (msg.what) {
				case 1:
					get_sound();
					break;
				case 2:
					pro_sy.setVisibility(View.GONE);
					slideswitch_sy.setVisibility(View.VISIBLE);
					// Only the value "1" turns the switch and `sy_zt` on; any other value leaves
					// both off.
					if (sVideoType.equals("1")) {
						slideswitch_sy.setState(true);
						sy_zt = true;
					}
					// Set last, after the switch has its starting position, which arms the slide
					// listener.
					sy_zt2 = true;
					break;
				case 3:
					// Only "ON_PUB" shows the share icon; the spinner is hidden either way.
					if (ShareState.equals("ON_PUB")) {
						im_fx.setVisibility(View.VISIBLE);
					}
					pro_qx.setVisibility(View.GONE);
					break;
				case 4:
					getFx2();
					break;
				case 5:
					getYidong();
					break;
				}
			}
		}
	};

	/**
	 * Filled by `getYidong` from a matching reply and never reset, so the retry in `getYidong`
	 * stops after the first match.
	 */
	private String state = null;

	/**
	 * The parameters shadow the fields `camId` and `ShareState`, so this method changes neither
	 * field.
	 */
	private void setShareState(final String camId, final String ShareState) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MESSAGE Version=\"1.0\">"
				+ "<CV_HEADER MsgType=\"VISS_MSG_SET_SHARE_INFO_REQ\" MsgSeq=\"1234\" />"
				+ "<SET_SHARE_INFO CameraId=\"" + camId + "\" ShareState=\"" + ShareState + "\" /></MESSAGE>";
		LogUtil.e("qqq", "+++" + xml);
		String url = AccountManager.getInstance().getServers().getCms();
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "+++" + result);
				// Replies under 10 characters are dropped with no message.
				if (result.length() >= 10) {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
								eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								// Any SHARE_INFO element hides the share icon, whatever state it
								// reports.
								if (tagName.equals("SHARE_INFO")) {
									parser.getAttributeValue(null, "ShareState");
									String ShareURL = parser.getAttributeValue("", "ShareURL");
									LogUtil.d("qqq", "+++" + ShareURL);
									im_fx.setVisibility(View.GONE);
								} else if (tagName.equals("RESULT")) {
									// ErrorCode "0" shows the success message and any other value
									// shows the failure message.
									String ErrorCode = parser.getAttributeValue("", "ErrorCode");
									if (!ErrorCode.equals("0")) {
										Toast.makeText(ItemSetActivity.this, R.string.pl_ll_18, 1000).show();
									} else {
										Toast.makeText(ItemSetActivity.this, R.string.pl_ll_20, 1000).show();
									}
									LogUtil.d("qqq", "+++" + ErrorCode);

								}
								break;
							}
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

	/**
	 * When the account is not logged in this returns before sending, and no retry is queued, so
	 * the sound spinner stays up.
	 */
	private void get_sound() {

		if (!AccountManager.getInstance().isLogined(this)) {
			return;
		}

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"MSG_GET_VCU_ENCODE_PARA_REQ\" MsgSeq=\"1234\" />"
				+ "<ENCODE_PARA CameraId=\"" + camId + "\" /></MESSAGE>";
		String url = AccountManager.getInstance().getServers().getCms();

		LogUtil.e("qqq", "-----" + xml);

		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "-----" + result);
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new StringReader(result));
					// The second loop variable `i` marks whether an ENCODE_PARA has been taken
					// yet.
					for (int eventType = parser.getEventType(), i = 0; eventType != XmlPullParser.END_DOCUMENT;
							eventType = parser.next()) {
						switch (eventType) {

						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if (tagName.equals("ENCODE_PARA")) {
								// 只取第一个 ENCODE_PARA
								if (i == 0) {
									i = 1;
									// These values are cached in fields so `set_sound` can send
									// them back with only VideoType changed.
									sEncodeMode = parser.getAttributeValue(null, "EncodeMode");
									sPicQuality = parser.getAttributeValue(null, "PicQuality");
									sVideoType = parser.getAttributeValue(null, "VideoType");
									sBitRate = parser.getAttributeValue(null, "BitRate");
									sBitRateType = parser.getAttributeValue(null, "BitRateType");
									sFrameRate = parser.getAttributeValue(null, "FrameRate");
									sImageSize = parser.getAttributeValue(null, "ImageSize");
									sStreamId = parser.getAttributeValue(null, "StreamId");
									sIFrameInterval = parser.getAttributeValue(null, "IFrameInterval");
									sVideoFormat = parser.getAttributeValue(null, "VideoFormat");
									sStreamId = parser.getAttributeValue(null, "StreamId");
									LogUtil.e("qqq", "sBitRate:" + sBitRate + " sVideoType:" + sVideoType);
								}
							} else if (tagName.equals("AUDIO_PARA")) {
								// No guard here, so when several AUDIO_PARA elements appear the
								// last one wins.
								sLineInVolume = parser.getAttributeValue(null, "LineInVolume");
								sAudioOutVolume = parser.getAttributeValue(null, "AudioOutVolume");
							}
							break;
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A reply with no VideoType, including one that failed to parse, queues another
				// attempt after 500 ms; otherwise message 2 reveals the switch.
				if (sVideoType == null) {
					hand.sendEmptyMessageDelayed(1, 500);
				} else {
					hand.sendEmptyMessage(2);
				}
			}

		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	/**
	 * Cached by `get_sound` and echoed by `set_sound`; the audio values stay null when no
	 * AUDIO_PARA was seen.
	 */
	private String sEncodeMode, sPicQuality, sBitRate, sAudioOutVolume,
			sBitRateType, sFrameRate, sImageSize, sIFrameInterval, sVideoFormat,
			sLineInVolume, sStreamId;

	/**
	 * The parameter shadows the field `sVideoType`, so the handler's value is left unchanged.
	 * `sy_zt2` stays false until the reply arrives, which blocks further sound requests
	 * meanwhile.
	 */
	private void set_sound(String sVideoType) {
		sy_zt2 = false;

		String url = AccountManager.getInstance().getServers().getCms();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"MSG_SET_VCU_ENCODE_PARA_REQ\" MsgSeq=\"1234\" />"
				+ "<ENCODE_PARA CameraId=\"" + camId + "\" EncodeMode=\"" + sEncodeMode + "\" PicQuality=\"" + sPicQuality
				+ "\" VideoType=\"" + sVideoType + "\" BitRate=\"" + sBitRate + "\" BitRateType=\"" + sBitRateType
				+ "\" FrameRate=\"" + sFrameRate + "\" ImageSize=\"" + sImageSize + "\" StreamId=\"" + sStreamId
				+ "\" IFrameInterval=\"" + sIFrameInterval + "\" VideoFormat=\"" + sVideoFormat + "\" />";
		// AUDIO_PARA is sent only if `get_sound` saw one.
		if (sLineInVolume != null) {
			xml = xml + "<AUDIO_PARA LineInVolume=\"" + sLineInVolume + "\" AudioOutVolume=\"" + sAudioOutVolume + "\" />";
		}
		xml = xml + "</MESSAGE>";
		LogUtil.e("qqq", "++++++" + xml);
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {
			ProgressDialog progressDialog;

			@Override
			public void onPreExecute() {
				progressDialog = new ProgressDialog(ItemSetActivity.this);
				progressDialog.setMessage(getText(R.string.progress_load_data_message));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "+++" + result);
				progressDialog.dismiss();
				// On a transport error the switch returns to `sy_zt` and the listener is re-armed.
				if (isError) {
					Toast.makeText(ItemSetActivity.this, R.string.gengai_name9, 1000).show();
					slideswitch_sy.setState(sy_zt);
					sy_zt2 = true;
				} else {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
								eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								if (tagName.equals("RESULT")) {
									if (parser.getAttributeValue(null, "Value") != null
											&& parser.getAttributeValue(null, "Value").equalsIgnoreCase("OK")) {
										Toast.makeText(ItemSetActivity.this, R.string.gengai_name10, 1000).show();
										// Flipping assumes the request asked for the opposite of
										// the confirmed state: with `sy_zt` false, opening sends
										// "1", and an OK makes `sy_zt` true.
										sy_zt = !sy_zt;
									} else {
										Toast.makeText(ItemSetActivity.this, R.string.gengai_name9, 1000).show();
									}
									// After a failure `sy_zt` is unchanged, so this moves the
									// switch back to where it was.
									slideswitch_sy.setState(sy_zt);
									sy_zt2 = true;
								}
								break;
							}
						}

					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A reply without a RESULT fails like a transport error.
					if (!sy_zt2) {
						Toast.makeText(ItemSetActivity.this, R.string.gengai_name9, 1000).show();
						slideswitch_sy.setState(sy_zt);
						sy_zt2 = true;
					}
				}
			}

		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	/**
	 * `pro_qx` is hidden only through message 3, which needs a SHARE_INFO element in the reply.
	 */
	private void getFx2() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MESSAGE Version=\"1.0\">"
				+ "<CV_HEADER MsgType=\"VISS_MSG_GET_SHARE_INFO_REQ\" MsgSeq=\"1234\" />"
				+ "<GET_SHARE_INFO CameraId=\"" + camId + "\" /></MESSAGE>";
		String url = AccountManager.getInstance().getServers().getCms();
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "+++" + result);
				// Short replies retry after 500 ms and return, so the check below always holds
				// when reached.
				if (result.length() < 10) {
					hand.sendEmptyMessageDelayed(4, 500);
					return;
				}
				if (result.length() >= 10) {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
								eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								if (tagName.equals("SHARE_INFO")) {
									ShareState = parser.getAttributeValue(null, "ShareState");
									String ShareURL = parser.getAttributeValue("", "ShareURL");
									LogUtil.d("qqq", "+++" + ShareURL);
									// A zero delay still goes through `hand`, so the `fin_zt` gate
									// applies.
									hand.sendEmptyMessageDelayed(3, 0);
								} else if (tagName.equals("RESULT")) {
									String ErrorCode = parser.getAttributeValue("", "ErrorCode");
									// A nonzero ErrorCode queues a retry even when the same reply
									// also contained SHARE_INFO.
									if (!ErrorCode.equals("0")) {
										hand.sendEmptyMessageDelayed(4, 500);
									}
									LogUtil.d("qqq", "+++" + ErrorCode);
								}
								break;
							}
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

	/**
	 * The query uses `camId`, and only a reply element whose DeviceId equals `camId` is accepted.
	 */
	private void getYidong() {
		String url = AccountManager.getInstance().getServers().getCms();
		String xml3 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"MSG_GET_VCU_GUARD_STATE_REQ\" MsgSeq=\"12345678\" />"
				+ "<VCU_GUARD_STATE DeviceID=\"" + camId + "\" /></MESSAGE>";
		LogUtil.e("qqq", "----xml3-++++" + xml3);
		WebDataLoadTask.request(url, xml3, new WebDataLoadTask.OnWebDataLoadCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "----xml3+++" + result);
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new StringReader(result));
					for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if (tagName.equals("VCU_GUARD_STATE")) {
								if (parser.getAttributeValue(null, "DeviceId") != null
										&& parser.getAttributeValue(null, "DeviceId").equals(camId)) {
									state = parser.getAttributeValue(null, "State");
									slideswitch_ydzc.setVisibility(View.VISIBLE);
									pro_ydzc.setVisibility(View.GONE);
									// Any state other than "GUARD", for example "UNGUARD", counts
									// as off.
									if (state.equals("GUARD")) {
										Yidong_zt = true;
									} else {
										Yidong_zt = false;
									}
									slideswitch_ydzc.setState(Yidong_zt);
									// Set after `setState`, so the listener does not send a
									// request while the initial position is applied.
									setYidong_zt = true;
								}
							}
							break;
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Without a matching element `state` stays null and the query repeats every 500
				// ms.
				if (state == null) {
					hand.sendEmptyMessageDelayed(5, 500);
				}
			}

		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}

	/**
	 * `setYidong_zt` marks the guard state as loaded; `setYidong_zt2` is the one-shot skip flag
	 * cleared by a failed set; `Yidong_zt` is the last requested guard state.
	 */
	private boolean setYidong_zt = false, setYidong_zt2 = true, Yidong_zt = false;

	/**
	 * The parameter shadows the field `state`, and the request addresses `vcid` rather than
	 * `camId`.
	 */
	private void setYidong(String state) {
		String url = AccountManager.getInstance().getServers().getCms();
		String xml3 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"MSG_GUARD_SET_REQ\"  MsgSeq=\"12345678\" />"
				+ "<GUARD_PARAM DeviceID=\"" + vcid + "\"  State=\"" + state + "\"/></MESSAGE>";
		LogUtil.e("qqq", "++++xml3" + xml3);
		WebDataLoadTask.request(url, xml3, new WebDataLoadTask.OnWebDataLoadCallback() {
			ProgressDialog progressDialog;

			@Override
			public void onPreExecute() {
				progressDialog = new ProgressDialog(ItemSetActivity.this);
				progressDialog.setMessage(getText(R.string.progress_load_data_message));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "xml3+++" + result);
				progressDialog.dismiss();
				// A short reply shows the failure message, but the parse below still runs and may
				// show another.
				if (result.length() < 10) {
					Toast.makeText(ItemSetActivity.this, R.string.gengai_name5, 1000).show();
				}
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new StringReader(result));
					for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if (tagName.equals("RESULT")) {
								if (parser.getAttributeValue(null, "Value") != null
										&& parser.getAttributeValue(null, "Value").equalsIgnoreCase("OK")) {
									// On success nothing else changes, since `Yidong_zt` already
									// holds the requested state.
									Toast.makeText(ItemSetActivity.this, R.string.gengai_name55, 1000).show();
								} else {
									Toast.makeText(ItemSetActivity.this, R.string.gengai_name5, 1000).show();
									// 失败时把开关拨回，且不触发下一次设置
									setYidong_zt2 = false;
									slideswitch_ydzc.setState(!Yidong_zt);
								}
							}
							break;
						}
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}, AsyncTask.THREAD_POOL_EXECUTOR, this);
	}
}
