/*
 * Runs a native editing session on one background HandlerThread. Public methods and the touch
 * listener only post messages; the worker handler makes the matching DMDCloneHelper call and
 * reports through Callback2 on that worker thread. Frame messages set frameSize, which fixes the
 * length of the shared output array that later results are written into. blockFlags is set by
 * dumpState and cleared by confirm, and while it is set press callbacks are silenced. initialize
 * must run first, because it posts the native init and sets the preview size used for touch
 * scaling.
 */
package com.evrovo.xcamera.dmdclone;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.support.StatsReporter;

public class DMDManager {
    /**
     * Values of msg.what routed by the worker handler's switch; each one must stay distinct.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_ON_OK = 3;
    private static final int MSG_ON_CANCEL = 4;
    private static final int MSG_ON_PICTURE_CLICK = 5;
    private static final int MSG_ON_PICTURE_DOUBLE_CLICK = 6;
    private static final int MSG_ON_PICTURE_LONG_PRESS_DOWN = 7;
    private static final int MSG_ON_PICTURE_LONG_PRESS_UP = 8;
    private static final int MSG_DUMP = 9;
    private static final int MSG_ON_PICTURE_PRESS_DOWN = 11;
    private static final int MSG_ON_PICTURE_PRESS_UP = 12;
    private static final int MSG_ON_FRAME_RGB = 22;
    private static final int MSG_ON_FRAME = 2;
    /**
     * Turns raw touches into press-down and press-up messages; ACTION_MOVE and all other actions
     * post nothing, but they are still consumed.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Scale view coordinates into preview coordinates
            int t1 = previewHeight;
            int t3 = 0;
            float ceilX = 1.0f;
            float ceilY = 1.0f;
            // Both factors stay 1 unless previewHeight and previewWidth are both non-zero, so
            // touches made before initialize pass through unscaled.
            if (t1 != 0) {
                t3 = previewWidth * 1;
            }
            if (t3 != 0) {
                // X scales by previewHeight and y by previewWidth. Example: a preview of width
                // 1280 and height 720 on a 1080x1920 view gives 720/1080 = 0.667 and 1280/1920 =
                // 0.667.
                ceilX = previewHeight * 1.0f / v.getWidth();
                ceilY = previewWidth * 1.0f / v.getHeight();
            }
            // The cast truncates toward zero, so a touch at (540, 960) becomes (360, 640) with the
            // factors above.
            int newX = (int) (ceilX * event.getX());
            int newY = (int) (ceilY * event.getY());

            // Touch down posts the press and release or cancel its end; every action is consumed
            // by returning true.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPress(newX, newY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release carries the current time, which isPressUpAllowed compares
                    // against GESTURE_VALIDITY.
                    Message.obtain(workerHandler, MSG_ON_PICTURE_PRESS_UP, System.currentTimeMillis()).sendToTarget();
                    reportTouchEvent();
                    break;
            }
            return true;
        }
    };
    /**
     * Every callback runs on the worker thread, never on the thread that posted the message.
     */
    private Callback2 listener;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Number of ints in each output buffer; it is set by the last frame message and stays 0 until
     * one arrives.
     */
    private int frameSize = 0;
    private int previewHeight;
    private int previewWidth;
    /**
     * Output array shared across messages; it is replaced only when its length differs from
     * frameSize or after a dump.
     */
    private int[] tempOutData;
    private int outputWidth, outputHeight;
    /**
     * Bit mask; any set bit makes isIdle false, so press results are not reported.
     */
    private int blockFlags;
    private static final int BLOCK_FLAG_DUMPED = 1 << 0;
    /**
     * Milliseconds a queued press may wait before it is dropped.
     */
    private static final int GESTURE_VALIDITY = 1000;
    /**
     * True between an accepted press and the next accepted release; it is touched only on the
     * worker thread.
     */
    private boolean gestureDown;

    /**
     * Reports a fixed statistics event id on every release or cancel, whether or not the worker
     * later accepts that release.
     */
    private void reportTouchEvent() {
        StatsReporter.report(26017);
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * isFrame is true for frame results and false for picture gestures, and rgbData is null after
     * an RGB frame. onOk follows only a zero result from the native confirm.
     */
    public interface Callback2 {
        void onResult(int[] rgbData, boolean isFrame);

        void onOk(int[] rgbData);

        void onCancel();

        void onError();
    }

    public void setListener(Callback2 callback2) {
        listener = callback2;
    }

    // A press is accepted only if it is handled within GESTURE_VALIDITY ms of the touch
    private boolean isPressDownAllowed(long eventTime) {
        long timeInterval = System.currentTimeMillis() - eventTime;
        boolean ret = false;
        // Example: posted at 1000 and handled at 1800 gives 800, so it is accepted; handled at
        // 2200 gives 1200, so it is rejected and gestureDown stays as it was.
        if (timeInterval < GESTURE_VALIDITY) {
            gestureDown = true;
            ret = true;
        }
        Log.d("DMDManager", "isGestureDownAllowed: " + timeInterval + " " + ret);
        return ret;
    }

    // A release is accepted after an accepted press or within GESTURE_VALIDITY ms of the touch
    private boolean isPressUpAllowed(long eventTime) {
        boolean ret = true;
        // Example: with no accepted press, a release posted 1500 ms ago is rejected; after an
        // accepted press, a release of any age passes.
        if (!gestureDown && System.currentTimeMillis() - eventTime >= GESTURE_VALIDITY) {
            ret = false;
        }
        if (ret) {
            // Clearing the flag here means the following release needs its own accepted press or a
            // fresh timestamp.
            gestureDown = false;
        }
        Log.d("DMDManager", "isGestureUpAllowed: " + gestureDown + " " + ret);
        return ret;
    }

    public DMDManager(Callback2 callback2) {
        listener = callback2;

        // A single thread runs every native call, so calls reach DMDCloneHelper in posting order
        // and never overlap.
        workerThread = new HandlerThread("worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Log.d("DMDManager", "handleMessage: " + msg.what);
                switch (msg.what) {
                    case MSG_INIT:

                        outputWidth = msg.arg1;
                        outputHeight = msg.arg2;

                        // obj is the Pair built by initialize, holding the mirror flag and the
                        // rotation.
                        Pair<Boolean, Integer> configs = (Pair<Boolean, Integer>) msg.obj;
                        boolean mirror = configs.first;
                        int rotation = configs.second;
                        // Example: mirrored at 90 or unmirrored at 270 gives true; mirrored at 270
                        // or unmirrored at 90 gives false.
                        boolean forcePortrait = (mirror && rotation == 90) || (!mirror && rotation == 270);

                        int ret = DMDCloneHelper.init(outputWidth, outputHeight, mirror, forcePortrait);
                        // Only a positive result counts as failure; zero and negative results pass
                        // without a callback.
                        if (ret > 0) {
                            listener.onError();
                        }
                        break;
                    case MSG_ON_FRAME:
                        byte[] data = (byte[]) msg.obj;
                        Log.d("DMDManager", "handleMessage MSG_ON_FRAME: " + data.length);
                        // yuv format
                        frameSize = data.length * 2 / 3;

                        // frameSize was just derived from the byte count: a frame of 1.5 bytes per
                        // pixel at 1280x720 is 1382400 bytes, which gives 921600 ints, one per
                        // pixel.
                        tempOutData = getOutputBuffer();
                        // The same array goes to onResult and is refilled in place by later
                        // messages while frameSize holds, so a listener that keeps pixels must
                        // copy them.
                        if (DMDCloneHelper.onFrame(data, tempOutData, null) > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, true);
                        }
                        break;
                    case MSG_ON_FRAME_RGB:
                        int[] rgbData = (int[]) msg.obj;
                        Log.d("DMDManager", "handleMessage MSG_ON_FRAME_RGB: " + rgbData.length);
                        // rgb format
                        frameSize = rgbData.length;

                        // The RGB array goes in the third slot and no output array is passed, yet
                        // frameSize still sets the length of later gesture buffers to the RGB
                        // length.
                        if (DMDCloneHelper.onFrame(null, null, rgbData) > 0) {
                            listener.onError();
                        } else {
                            // onResult gets null here, because no output array was filled.
                            listener.onResult(null, true);
                        }
                        break;
                    case MSG_ON_OK:
                        tempOutData = getOutputBuffer();

                        // Quarter-size buffers, allocated on each confirm: a 1080x1920 output
                        // gives 270x480, so 129600 ints each.
                        int w = (int) (outputWidth * 0.25f);
                        int h = (int) (outputHeight * 0.25f);
                        int[] image = new int[w * h];
                        int[] alphaMask = new int[w * h];
                        // Only a zero result reaches the listener; any other result, positive or
                        // negative, produces no callback at all.
                        if (DMDCloneHelper.onOk(tempOutData, image, alphaMask) == 0) {
                            listener.onOk(tempOutData);
                        }
                        break;
                    case MSG_ON_CANCEL:
                        // The listener is told of the cancel whatever the native call returns.
                        DMDCloneHelper.onCancel();
                        listener.onCancel();
                        break;
                    case MSG_ON_PICTURE_CLICK:
                        int x1 = msg.arg1;
                        int y1 = msg.arg2;
                        tempOutData = getOutputBuffer();

                        // Gesture results reuse the shared output array and report with isFrame
                        // false; the double-click and long-press cases below follow the same
                        // pattern.
                        if (DMDCloneHelper.onPictureClick(x1, y1, tempOutData) > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, false);
                        }
                        break;
                    case MSG_ON_PICTURE_DOUBLE_CLICK:

                        int x2 = msg.arg1;
                        int y2 = msg.arg2;
                        tempOutData = getOutputBuffer();

                        if (DMDCloneHelper.onPictureDoubleClick(x2, y2, tempOutData) > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, false);
                        }
                        break;
                    case MSG_ON_PICTURE_LONG_PRESS_DOWN:
                        int x3 = msg.arg1;
                        int y3 = msg.arg2;
                        tempOutData = getOutputBuffer();

                        if (DMDCloneHelper.onPictureLongPressDown(x3, y3, tempOutData) > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, false);
                        }
                        break;
                    case MSG_ON_PICTURE_LONG_PRESS_UP:
                        int x4 = msg.arg1;
                        int y4 = msg.arg2;
                        tempOutData = getOutputBuffer();

                        if (DMDCloneHelper.onPictureLongPressUp(x4, y4, tempOutData) > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, false);
                        }
                        break;
                    case MSG_ON_PICTURE_PRESS_DOWN:{
                        int x5 = msg.arg1;
                        int y5 = msg.arg2;
                        // obj is the press time boxed by onPress; a press queued too long ends
                        // here without any native call.
                        long eventTime = (Long)msg.obj;
                        if (!isPressDownAllowed(eventTime)) {
                            break;
                        }
                        tempOutData = getOutputBuffer();
                        Log.d("DMDManager", "handleMessage MSG_ON_PICTURE_PRESS_DOWN1: " + System.currentTimeMillis());
                        // The native call receives the time of handling, not the time of the
                        // touch.
                        int ret5 = DMDCloneHelper.onPicturePressDown(x5, y5,System.currentTimeMillis(), tempOutData);
                        Log.d("DMDManager", "handleMessage MSG_ON_PICTURE_PRESS_DOWN2: " + System.currentTimeMillis());
                        // When a block flag is set or the result is 4, the native call has already
                        // run but the listener hears nothing.
                        if (!isIdle() || ret5 == 4) {
                            break;
                        }
                        if (ret5 > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, false);
                        }
                        break;}
                    case MSG_ON_PICTURE_PRESS_UP:{
                        long eventTime = (Long)msg.obj;
                        // A release is rejected only when gestureDown is false, so rejection skips
                        // the native call and changes no state.
                        if (!isPressUpAllowed(eventTime)) {
                            break;
                        }
                        tempOutData = getOutputBuffer();
                        int ret6 = DMDCloneHelper.onPicturePressUp(tempOutData);
                        // For releases, results 2 and 4 are also silent, as is any set block flag.
                        if (!isIdle() || ret6 == 4 || ret6 == 2) {
                            break;
                        }
                        if (ret6 > 0) {
                            listener.onError();
                        } else {
                            listener.onResult(tempOutData, false);
                        }
                        break;}
                    case MSG_DUMP:
                        DMDCloneHelper.dump();
                        // Dropping the array makes the next getOutputBuffer allocate a fresh one
                        // of length frameSize.
                        tempOutData = null;
                        Log.d("DMDManager", "MSG_DUMP mTempOutData = null");
                        break;
                }
            }

            // Allocates only when the array is missing or has the wrong length; before any frame,
            // frameSize is 0, which gives a zero-length array.
            private int[] getOutputBuffer() {
                if (tempOutData == null || tempOutData.length != frameSize) {
                    tempOutData = new int[frameSize];
                    Log.d("DMDManager", "getTempOutData() : new int[] " + frameSize);
                }
                return tempOutData;
            }
        };
    }

    public void initialize(int width, int height, boolean mirror, int rotation) {
        // Stored on the caller's thread for the touch listener's scaling; the worker sees only the
        // values carried inside the message.
        previewWidth = width;
        previewHeight = height;

        Message.obtain(workerHandler, MSG_INIT, width, height,
                new Pair<>(mirror, rotation)
        ).sendToTarget();
    }

    /**
     * The array is queued by reference, so the worker reads whatever it holds when the message
     * runs.
     */
    public void onFrame(byte[] data) {
        Message.obtain(workerHandler, MSG_ON_FRAME, data).sendToTarget();
    }

    public void onRgbFrame(int[] rgbData){
        Message.obtain(workerHandler, MSG_ON_FRAME_RGB, rgbData).sendToTarget();
    }

    public void onPress(int x, int y) {
        // Stamping the post time lets isPressDownAllowed drop presses that waited GESTURE_VALIDITY
        // ms or more in the queue.
        Message.obtain(workerHandler, MSG_ON_PICTURE_PRESS_DOWN, x, y, System.currentTimeMillis()).sendToTarget();
    }

    public void confirm() {
        // Cleared before posting, so press messages handled after this point report to the
        // listener again.
        blockFlags = 0;
        Message.obtain(workerHandler, MSG_ON_OK).sendToTarget();
    }

    public void cancel() {
        Message.obtain(workerHandler, MSG_ON_CANCEL).sendToTarget();
    }

    private void removeGestureMessages() {
        workerHandler.removeMessages(MSG_ON_PICTURE_PRESS_DOWN);
        workerHandler.removeMessages(MSG_ON_PICTURE_PRESS_UP);
    }

    private boolean isIdle() {
        return blockFlags == 0;
    }

    public void dumpState() {
        // The flag silences presses that are still processed, and pending press and release
        // messages are discarded before the dump is queued.
        blockFlags |= BLOCK_FLAG_DUMPED;
        removeGestureMessages();
        Message.obtain(workerHandler, MSG_DUMP).sendToTarget();
    }

    public void release() {
        // Messages already queued, such as a dump, still run before the worker thread ends.
        workerThread.quitSafely();
    }
}
