// Stand-in for DanmakuFlameMaster's DanmakuTimer: the play time of a danmaku view in ms.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

	public long currMillisecond;

	public long update(long curr) {
		long passed = curr - currMillisecond;
		currMillisecond = curr;
		return passed;
	}
}
