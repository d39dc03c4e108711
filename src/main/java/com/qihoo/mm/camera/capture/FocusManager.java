/*
 * Drives camera focus from a touch point, a plain auto-focus request, and a motion detector that
 * triggers focus once the device holds still. Touch and still-triggered focus both go through the
 * inner FocusCallback. It sets the shared focusing flag, remembers whether a touch started the
 * focus, pauses the detector during touch focus and reports results to the FocusListener.
 * cancelFocus only acts on the camera last passed to setCamera.
 */
package com.qihoo.mm.camera.capture;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {

    private Context context;
    private Camera camera;
    private OrientationDetector sensor;

    private FocusCallback autoFocusCallback = new FocusCallback();
    private boolean focusing = false;
    private FocusListener listener;

    public FocusManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Switches to auto focus only when the mode is not already auto and the device lists auto as
     * supported. The same object is returned, and null input returns null.
     */
    public static Camera.Parameters withAutoFocus(Camera.Parameters parameters) {
        if (parameters != null && !Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && !focusModes.isEmpty()
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        return parameters;
    }

    private int getMaxFocusAreas(Camera camera) {
        int maxFocusAreas = 0;
        try {
            maxFocusAreas = camera.getParameters().getMaxNumFocusAreas();
        } catch (Exception e) {
        }
        return maxFocusAreas;
    }

    private List<Camera.Area> getFocusAreas(Camera camera) {
        List<Camera.Area> focusAreas = null;
        if (camera != null) {
            try {
                focusAreas = camera.getParameters().getFocusAreas();
            } catch (Exception e) {
            }
        }
        return focusAreas;
    }

    /**
     * Needs both a non-null focus area list and at least one allowed focus area; a failed
     * parameter read counts as zero areas.
     */
    public boolean isFocusAreaSupported(Camera camera) {
        return (camera != null && getFocusAreas(camera) != null
                && getMaxFocusAreas(camera) > 0);
    }

    public void focusAt(Camera camera, float x, float y) {
        if (camera == null) {
            return;
        }
        int maxFocusAreas = getMaxFocusAreas(camera);
        Camera.Size defaultSize = null;
        try {
            defaultSize = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        // Without focus area support or a usable preview size, focus starts without setting an
        // area.
        if (maxFocusAreas == 0 || defaultSize == null || defaultSize.width == 0
                || defaultSize.height == 0) {
            autoFocusCallback.startFocus(camera, true);
            return;
        }
        final int w = defaultSize.width;
        final int h = defaultSize.height;
        // The preview is rotated relative to the view, so the axes are swapped
        int left2 = (int) (y * 2000f / w - 1000f);
        // Maps view coordinates into the camera's -1000..1000 area space. Example: with a 1280x720
        // preview, a touch at x=360, y=640 gives left2 = 640*2000/1280-1000 = 0 and top2 =
        // 360*2000/720-1000 = 0, so the area is (-300,-300,300,300).
        int top2 = (int) (x * 2000f / h - 1000f);

        int sizeOfFocusArea = 300;
        int l = left2 - sizeOfFocusArea;
        int r = left2 + sizeOfFocusArea;
        int t = top2 - sizeOfFocusArea;
        int b = top2 + sizeOfFocusArea;

        // Edges are clamped to the area range, which can shrink the square near a border.
        if (l < -1000) {
            l = -1000;
        }
        if (r > 1000) {
            r = 1000;
        }
        if (t < -1000) {
            t = -1000;
        }
        if (b > 1000) {
            b = 1000;
        }

        // A centre far outside the range can leave an empty rectangle after clamping. For example,
        // left2 = 1400 gives l = 1100 and r = 1000, so focus starts without an area.
        if (l >= r || t >= b) {
            autoFocusCallback.startFocus(camera, true);
            return;
        }

        Rect focusRect = new Rect(l, t, r, b);

        Camera.Area defaultArea = new Camera.Area(focusRect, 100);

        List<Camera.Area> tmpFocusAreas = getFocusAreas(camera);


        if (tmpFocusAreas == null) {
            tmpFocusAreas = new ArrayList<Camera.Area>();
        }

        // The new area replaces the last existing one, so earlier areas stay and the list only
        // grows when it was empty.
        if (tmpFocusAreas.isEmpty()) {
            tmpFocusAreas.add(defaultArea);
        } else {
            tmpFocusAreas.remove(tmpFocusAreas.size() - 1);
            tmpFocusAreas.add(defaultArea);
        }

        try {
            Camera.Parameters params = camera.getParameters();
            params.setFocusAreas(tmpFocusAreas);
            CameraUtils.applyParameters(camera, params);
        } catch (Exception e) {
        }

        autoFocusCallback.startFocus(camera, true);
    }

    /**
     * Runs a single auto-focus only while no FocusCallback focus is in progress. Its callback just
     * cancels focus; it neither changes the focusing flag nor notifies the listener.
     */
    public void autoFocus(Camera camera) {
        if (camera != null && !focusing) {
            try {
                cancelFocus(camera);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        cancelFocus(camera);
                    }
                });
            } catch (Exception e) {
            }
        }
    }


    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setListener(FocusListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Each call fetches the detector and replaces its listener. When the detector reports the
     * device is still, a non-touch focus starts on the camera given here.
     */
    public void startMotionSensor(final Camera camera) {
        if (camera != null) {
            sensor = OrientationDetector.getInstance(context);
            sensor.start();
            sensor.setEnabled(true);
            sensor.setListener(new OrientationDetector.StillListener() {
                @Override
                public void onStill() {
                    if (autoFocusCallback != null) {
                        autoFocusCallback.startFocus(camera, false);
                    }
                }
            });
        }
    }

    public void stopMotionSensor(Camera camera__) {
        if (sensor != null) {
            sensor.setEnabled(false);
            sensor.stop();
            sensor.setListener(null);
            sensor = null;
        }
    }

    private void cancelFocus(Camera camera__) {
        if (camera__ != null && camera__.equals(camera)) {
            if (camera__ != null) {
                try {
                    camera__.cancelAutoFocus();
                } catch (Exception e) {
                }
            }
        }
    }

    private class FocusCallback implements Camera.AutoFocusCallback {

        /**
         * Records whether the current focus came from a touch. onAutoFocus uses it to resume the
         * detector and passes it on to the listener.
         */
        private boolean lockRequested = false;

        FocusCallback() {
        }

        /**
         * Cancels any running focus before starting a new one with this callback as receiver. If
         * starting throws, the focusing flag is cleared and a detector paused for touch is
         * re-enabled.
         */
        void startFocus(Camera camera__, boolean startFromTouch) {
            if (startFromTouch && sensor != null) {
                sensor.setEnabled(false);
            }

            focusing = true;
            lockRequested = startFromTouch;

            if (camera__ != null) {
                try {
                    cancelFocus(camera__);
                    camera__.autoFocus(FocusCallback.this);
                    if (listener != null) {
                        listener.onFocusLockChanged(startFromTouch);
                    }
                } catch (Exception e) {
                    focusing = false;
                    if (startFromTouch && sensor != null) {
                        sensor.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Resumes the detector paused by a touch focus and clears the focusing flag before the
            // result is reported with the same touch flag.
            if (lockRequested && sensor != null) {
                sensor.setEnabled(true);
            }

            focusing = false;
            cancelFocus(camera);

            if (listener != null) {
                if (success) {
                    listener.onFocusSuccess(camera, lockRequested);
                } else {
                    listener.onFocusFailure(camera, lockRequested);
                }
            }
        }

    }


    public interface FocusListener {
        void onFocusSuccess(Camera camera, boolean lockRequested);
        void onFocusLockChanged(boolean lockRequested);
        void onFocusFailure(Camera camera, boolean lockRequested);
    }

}
