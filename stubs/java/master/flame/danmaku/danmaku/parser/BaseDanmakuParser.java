// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (old API): turns a data source into danmaku items.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

	protected IDataSource<?> mDataSource;
	protected AndroidDisplayer mDisp;
	private Danmakus mDanmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	/** Set by the view in prepare(), before the items are parsed. */
	public BaseDanmakuParser setDisplayer(AndroidDisplayer disp) {
		mDisp = disp;
		return this;
	}

	public AndroidDisplayer getDisplayer() {
		return mDisp;
	}

	/** Parses once and keeps the result. */
	public Danmakus getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
		}
		return mDanmakus;
	}

	protected abstract Danmakus parse();
}
