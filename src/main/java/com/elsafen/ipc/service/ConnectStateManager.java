package com.elsafen.ipc.service;

import android.app.Application;

import com.elsafen.ipc.proxy.IpcProxy;

/**
 * Holds the one camera link of the process. It needs no running service, so it works before
 * IpcControlService starts.
 */
public class ConnectStateManager {

	private static ConnectStateManager instance;

	private final IpcProxy ipcProxy = new IpcProxy();

	private ConnectStateManager() {
	}

	public static synchronized ConnectStateManager getInstance(Application application) {
		if (instance == null) {
			instance = new ConnectStateManager();
		}
		return instance;
	}

	public IpcProxy getIpcProxy() {
		return ipcProxy;
	}
}
