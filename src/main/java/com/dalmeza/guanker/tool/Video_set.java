package com.dalmeza.guanker.tool;

/**
 * Told by the video surface on every touch down, so the screen can show or hide its controls.
 */
public interface Video_set {
	void onVideoTouch();
}
