/*
 * Update prompt: "no" closes the dialog, except when sNeedUpdate is "1", where only a toast
 * appears. "ok" downloads the APK from url to external storage with FinalHttp and shows its
 * progress in a notification. When the file arrives, its signatures are compared with the
 * installed app's; a match hands it to AutoInstall, and a mismatch deletes it. setDialog, setUrl
 * and setsNeedUpdate must all be called before the buttons are used.
 */
package com.dalmeza.guanker.dialog;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.AutoInstall;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class Dialo_Update_layout extends LinearLayout {
	private Context context;
	private Dialog aDialog;
	private String sNeedUpdate;
	private String url;
	/**
	 * One fixed path at the storage root, so each download replaces the previous file.
	 */
	private String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/guanker.apk";  // 保存apk下载路径
	// 声明返回的网络数据
	private AjaxCallBack<File> callBack;
	/**
	 * Percent from 0 to 100, written by onLoading and read by the handler.
	 */
	private long progress;
	private Notification notification;
	private RemoteViews contentView;
	private NotificationManager manager;
	private Message msg;

	public Dialo_Update_layout(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_update, this);
		initView();
	}

	private void initView() {
		findViewById(R.id.update_no).setOnClickListener(listener);
		findViewById(R.id.update_ok).setOnClickListener(listener);
	}

	public void setDialog(Dialog aDialog) {
		this.aDialog = aDialog;
	}

	public void setUrl(String url) {
		this.url=url;
	}

	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_ok:
				update();
				break;
			case R.id.update_no:
				noUpdate();
				break;
			}
		}
	};

	public void noUpdate() {
		// With "1" this button cannot close the dialog.
		if (sNeedUpdate.equals("1")) {
			Toast.makeText(getContext(), R.string.xzjdq2, 1000).show();

		} else {
			aDialog.dismiss();
		}
	}

	public void setsNeedUpdate(String sNeedUpdate) {
		this.sNeedUpdate = sNeedUpdate;
	}

	/**
	 * onLoading calls handleMessage directly, so this runs on the calling thread rather than
	 * through the message queue; it redraws the notification's bar at the current percent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			contentView.setProgressBar(R.id.pb, 100, (int) progress, false);
			notification.contentView = contentView;
			manager.notify(0, notification);
			super.handleMessage(msg);
		};
	};

	public void update() {
		System.out.println("qqqqqqqqqqqqqqqqqq");

		callBack = new AjaxCallBack<File>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				manager.cancel(0);
				Toast.makeText(context, R.string.error, 1000).show();

			}

			@Override
			public void onStart() {
				super.onStart();
				// The notification view is built here, before any onLoading call uses contentView.
				sendNotification();
				aDialog.dismiss();

			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				manager.cancel(0);

				// An APK whose signatures cannot be matched to the app's is deleted and never
				// installed.
				if (!hasSameSignatureAsApp(apkPath)) {
					new File(apkPath).delete();
					Toast.makeText(context, R.string.error, 1000).show();
					return;
				}

				AutoInstall.setApkPath(apkPath);
				AutoInstall.install(context);

			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// The end maps to 100. For example, 250 of 1000 bytes gives 25.
				if (current == count) {
					progress = 100;
				} else {
					// The float cast avoids long division, which would give 0 for every chunk
					// before the last.
					progress = (int) (((float) current / count) * 100);
				}
				handler.handleMessage(msg);
			}

		};

		// manager and notification must exist before download starts, because onStart and
		// onFailure use them.
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher2, context.getString(R.string.xzjdq), System.currentTimeMillis());

		download(url);

	}

	public void download(String url) {
		FinalHttp fh = new FinalHttp();

		// If storage is not mounted, nothing downloads; the check shows a toast and the dialog
		// stays open.
		if (isExternalStorageAvaliable()) {

			File file = new File(apkPath);
			// 如果文件不存在则下载
			if (!file.exists()) {

				fh.download(url, apkPath, callBack);
			} else {

				// 如果已经存在,先删除再更新
				file.delete();
				fh.download(url, apkPath, callBack);
			}

		}
	}

	private boolean hasSameSignatureAsApp(String path) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Returns false when either signature set cannot be read or the archive has none.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			// Arrays.equals requires the same count and the same signatures in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/* 确保外部存储可用 */
	public boolean isExternalStorageAvaliable() {
		boolean bAvaliable = false;
		String stroageStat = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
		if (Environment.MEDIA_MOUNTED.equals(stroageStat)) {
			bAvaliable = true;

		} else {
			Toast.makeText(context, R.string.abgz3, Toast.LENGTH_SHORT).show();
		}
		return bAvaliable;
	}

	public void sendNotification() {

		contentView = new RemoteViews(context.getPackageName(), R.layout.notify_view);

		contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView = contentView;
		 
		// Id 0 is shared with the handler's updates and with cancel, so they all act on this one
		// notification.
		manager.notify(0, notification);

	}

}
