/*
 * Keeps the path of a downloaded APK in a static field and, on install, asks the system to open it
 * as a package archive; setApkPath has to be called first.
 */
package com.dalmeza.guanker.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded APK to the system package installer.
 */
public class AutoInstall {
	private static String apkPath;

	public static void setApkPath(String path) {
		apkPath = path;
	}

	public static void install(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// Lets a non-Activity context start the installer, which it can only do in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
