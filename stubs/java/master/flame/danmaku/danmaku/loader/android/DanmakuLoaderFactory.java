// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: gives the loader for a data format.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

	public static final String TAG_BILI = "bili";

	/** Returns null for a format other than TAG_BILI. */
	public static ILoader create(String tag) {
		if (TAG_BILI.equalsIgnoreCase(tag)) {
			return new BiliLoader();
		}
		return null;
	}

	/** Reads the whole stream, so the data outlives it; the source answers a fresh stream over it. */
	static class BiliLoader implements ILoader, IDataSource<InputStream> {
		private byte[] bytes;

		public void load(InputStream in) throws IllegalDataException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				for (int n = in.read(buf); n != -1; n = in.read(buf)) {
					out.write(buf, 0, n);
				}
			} catch (IOException e) {
				throw new IllegalDataException(e);
			}
			bytes = out.toByteArray();
		}

		public IDataSource<?> getDataSource() {
			return this;
		}

		public InputStream data() {
			return new ByteArrayInputStream(bytes);
		}
	}
}
