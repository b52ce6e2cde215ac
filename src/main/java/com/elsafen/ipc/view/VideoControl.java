/*
 * Declares the pan, zoom and full-screen operations a video view offers.
 */
package com.elsafen.ipc.view;

public interface VideoControl {
	public void move(float dx, float dy);

	public void zoom(float value, boolean reset);

	public void fullScreen(boolean isFullScreen);
}
