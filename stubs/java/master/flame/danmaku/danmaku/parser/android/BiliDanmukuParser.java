// Stand-in for DanmakuFlameMaster's BiliDanmukuParser: reads Bilibili XML, <d p="seconds,type,size,color,...">text</d>.
package master.flame.danmaku.danmaku.parser.android;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null) {
			return result;
		}
		float density = mDisp != null ? mDisp.getDensity() : 1;
		try {
			XmlPullParser xp = Xml.newPullParser();
			xp.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
				if (ev != XmlPullParser.START_TAG || !"d".equals(xp.getName())) {
					continue;
				}
				String[] p = xp.getAttributeValue(null, "p").split(",");
				BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
				String text = xp.nextText();
				// Only right-to-left scrolling items survive, because DanmakuFactory gives null
				// for every other type, while the library's parser also keeps top, bottom and
				// other types.
				if (item == null) {
					continue;
				}
				item.time = (long) (Float.parseFloat(p[0]) * 1000);
				item.textSize = Float.parseFloat(p[2]) * density;
				item.textColor = Integer.parseInt(p[3]) | 0xff000000;
				item.text = text;
				result.addItem(item);
			}
		} catch (XmlPullParserException e) {
			Log.w("BiliDanmukuParser", e);
		} catch (IOException e) {
			Log.w("BiliDanmukuParser", e);
		}
		return result;
	}
}
