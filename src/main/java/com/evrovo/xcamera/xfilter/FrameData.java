/*
 * Carries either a frame size, or frame bytes with a mirrored flag and a capture callback; each
 * constructor leaves the other fields at 0, null or false.
 */
package com.evrovo.xcamera.xfilter;

import com.evrovo.xcamera.xfilter.callback.CaptureCallback;

public class FrameData {
	int width;
	int height;
	boolean mirrored;
	byte[] data;
	CaptureCallback callback;

	public FrameData(int width, int height) {
		this.width = width;
		this.height = height;
		this.data = null;
		this.mirrored = false;
		this.callback = null;
	}

	public FrameData(byte[] data, boolean mirrored, CaptureCallback callback) {
		this.data = data;
		this.mirrored = mirrored;
		this.callback = callback;

		this.width = 0;
		this.height = 0;
	}
}
