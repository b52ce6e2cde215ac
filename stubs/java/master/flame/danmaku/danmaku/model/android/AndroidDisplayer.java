// Stand-in for DanmakuFlameMaster's AndroidDisplayer: the screen facts a parser sizes danmaku by.
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

	private final float density;

	public AndroidDisplayer(float density) {
		this.density = density;
	}

	public float getDensity() {
		return density;
	}
}
