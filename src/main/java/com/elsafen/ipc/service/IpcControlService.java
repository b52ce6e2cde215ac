package com.elsafen.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Host of the IPC layer: keeps the process and its camera link alive while the app runs. It is
 * only started, never bound.
 */
public class IpcControlService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		ConnectStateManager.getInstance(getApplication());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
