// Stand-in for DanmakuFlameMaster's BaseDanmaku: one danmaku text and how it is shown.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

	public static final int TYPE_SCROLL_RL = 1;

	public final int type;
	public String text;
	public int padding;
	/** 1 shows the item even when the screen already holds the maximum number. */
	public byte priority;
	public boolean isLive;
	/** Play time in ms at which the item enters. */
	public long time;
	public float textSize;
	public int textColor;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
