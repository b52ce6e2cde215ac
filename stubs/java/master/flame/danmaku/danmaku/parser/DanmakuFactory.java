// Stand-in for DanmakuFlameMaster's DanmakuFactory: makes items; only right-to-left scrolling exists here.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/** Returns null for a type this stand-in cannot show. */
	public static BaseDanmaku createDanmaku(int type) {
		if (type != BaseDanmaku.TYPE_SCROLL_RL) {
			return null;
		}
		return new BaseDanmaku(type);
	}
}
