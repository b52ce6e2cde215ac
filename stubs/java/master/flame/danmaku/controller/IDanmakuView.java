// Stand-in for DanmakuFlameMaster's IDanmakuView (old API): the calls the video screen makes on its danmaku layer.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

	void setCallback(DrawHandler.Callback callback);

	void prepare(BaseDanmakuParser parser);

	boolean isPrepared();

	void start();

	void pause();

	void resume();

	void release();

	void show();

	void hide();

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	void setVisibility(int visibility);

	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);
}
