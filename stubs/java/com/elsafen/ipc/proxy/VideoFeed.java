// Stand-in for the IPC library's shared decoder output: whether the camera link has video, for the
// proxy that starts streams and the renderer that shows them (nothing else links the two).
package com.elsafen.ipc.proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class VideoFeed {

	/** Colour of the stand-in picture. */
	public static final int FRAME_COLOR = 0xff2b4a6f;

	public interface Listener {
		void onVideoChanged(boolean available);
	}

	// weak, so a renderer of a closed screen does not stay alive
	private static final Set<Listener> sListeners = Collections.newSetFromMap(new WeakHashMap<Listener, Boolean>());
	private static boolean sAvailable;

	private VideoFeed() {
	}

	public static synchronized boolean isAvailable() {
		return sAvailable;
	}

	public static synchronized void addListener(Listener listener) {
		sListeners.add(listener);
	}

	/** Tells every listener, on the caller's thread. */
	public static void setAvailable(boolean available) {
		List<Listener> listeners;
		synchronized (VideoFeed.class) {
			sAvailable = available;
			listeners = new ArrayList<Listener>(sListeners);
		}
		for (Listener l : listeners) {
			l.onVideoChanged(available);
		}
	}
}
