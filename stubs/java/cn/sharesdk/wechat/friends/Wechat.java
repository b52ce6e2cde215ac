// Stand-in for ShareSDK's WeChat platform; signing in needs the WeChat app.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME, "com.tencent.mm");
	}

	@Override
	protected boolean needsClient() {
		return true;
	}
}
