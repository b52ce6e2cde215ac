// Stand-in for ShareSDK's entry point: hands out the QQ, SinaWeibo and Wechat platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static void stopSDK() {
		context = null;
	}

	public static Platform getPlatform(String name) {
		return getPlatform(context, name);
	}

	public static Platform getPlatform(Context c, String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(c);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(c);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(c);
		}
		return null;
	}

	public static void removeCookieOnAuthorize(boolean remove) {
		// the stand-in's sign-in prompt keeps no web cookies
	}
}
