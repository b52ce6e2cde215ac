/*
 * A bound service that posts one status-bar notification with the default sound as soon as it is
 * created. onBind returns the same binder object each time, and its getSer hands the client the
 * service instance itself, so clients can only reach it from the same process.
 */
package com.dalmeza.guanker.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalmeza.guanker.R;

public class MyService extends Service {

	/**
	 * Fixed notification id; notifying again with this id replaces the shown notification instead
	 * of adding another one.
	 */
	private final int NOTIFICATION_BASE_NUMBER = 110;

	/** 用于Notification的显示 */
	private NotificationManager nm;
	private Notification.Builder builder = null;
	private Notification notification = null;

	private PendingIntent contentIntent = null;

	// ---ServiceBinder绑定-----------------------------------------------------
	private IBinder iBinder = new MyBinder();

	public class MyBinder extends Binder {
		public MyService getSer() {
			return MyService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}

	public MyService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();

		String title = getString(R.string.button);
		String text = getString(R.string.button);
		// 创建Notification

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		builder = new Notification.Builder(getApplicationContext());
		// setAutoCancel(true) makes the notification disappear when the user taps it.
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.layout_1) // 设置状态栏里面的图标（小）
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(text);
		notification = builder.getNotification();

		// 设置为默认的声音
		notification.defaults = Notification.DEFAULT_SOUND;
		// 添加为通知
		nm.notify(NOTIFICATION_BASE_NUMBER, notification);

	}

}
