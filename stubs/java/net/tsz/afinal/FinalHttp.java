// Stand-in for the afinal library's FinalHttp: downloads a URL to a file on a background thread
// and reports to an AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	/** Smallest gap between two onLoading calls, in ms. */
	private static final long LOADING_INTERVAL = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Saves url to target. onStart comes first, then onLoading(total, current) at most once a
	 * second and once at the end, then onSuccess(file) or onFailure(error, httpStatus or 0, message).
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					status = conn.getResponseCode();
					if (status >= 300) {
						throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
					}
					final long total = conn.getContentLengthLong();
					File file = new File(target);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0;
						long last = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - last >= LOADING_INTERVAL) {
								last = now;
								postLoading(callBack, total, current);
							}
						}
						postLoading(callBack, total, current);
					} finally {
						out.close();
						in.close();
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					final int errorNo = status;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}
}
