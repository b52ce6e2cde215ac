// Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig (old API): settings every danmaku view reads.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {

	/** Style 0 draws the text with a dark shadow whose radius is the style value. */
	public static final int DANMAKU_STYLE_SHADOW = 0;

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public int danmakuStyle = DANMAKU_STYLE_SHADOW;
	public float danmakuStyleValue = 1;
	public boolean duplicateMergingEnabled = true;
	/** At most this many items on screen; 0 or less means no limit. */
	public int maximumVisibleSizeInScreen = 0;

	public DanmakuGlobalConfig setDanmakuStyle(int style, float value) {
		danmakuStyle = style;
		danmakuStyleValue = value;
		return this;
	}

	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enable) {
		duplicateMergingEnabled = enable;
		return this;
	}

	public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int maxSize) {
		maximumVisibleSizeInScreen = maxSize;
		return this;
	}
}
