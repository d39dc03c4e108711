/*
 * Holds an open Camera with its sizes, facing and rotation; isFrontFacing tests facing against the
 * front constant.
 */
package com.evrovo.xcamera.xfilter;

import android.hardware.Camera;

public class CameraConfig2 {

	public Camera camera;
	public int width;
	public int height;
	public int facing;
	public int previewWidth;
	public int previewHeight;
	public int rotation;


	public boolean isFrontFacing() {
		return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}




}
