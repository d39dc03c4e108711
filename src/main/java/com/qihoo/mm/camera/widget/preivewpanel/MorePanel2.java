/*
 * Holds flash, timer, frame, touch-capture, setting and close buttons and forwards their clicks to
 * a Panel2Controller. A flash click posts a throttled task that asks the controller to toggle and
 * draws the value it returns. A frame click asks the controller to cycle and locks the button
 * until the caller reports the result through public setFrameModel. Timer and touch capture change
 * locally and notify at once. SavedState keeps the same three-int, six-byte parcel layout as
 * MorePanel's.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;

public class MorePanel2 extends LinearLayout implements View.OnClickListener {

    /**
     * 1 is the value that resetFlash and setFlashEnabled(false) force. setFlashModel draws -1 and
     * 1 alike and 3 as lit.
     */
    private int flashModel = 1;
    private boolean touchCaptureOn;
    private boolean flashEnabled = true;
    /**
     * Set by a frame click and cleared only by setFrameModel.
     */
    private boolean frameLocked;

    private int timingModel = 1;

    private Panel2Controller controller;
    private ImageButton flashButton;
    private ImageButton timingButton;
    private ImageButton frameButton;
    private ImageButton touchCaptureButton;
    private ImageButton settingButton;

    // Timer options cycled by the timing button: off, 3s, 5s, 10s
    private static final int[] timingOptions = {1, 2, 3, 4};
    /**
     * Index into timingOptions of the current timer value. It starts at 0 to match timingModel 1,
     * and onClick wraps it with a modulo.
     */
    private int timingIndex;

    /**
     * Here the controller changes the flash itself; the value it returns is stored and drawn.
     */
    private ThrottledTask flashDelayTask = new ThrottledTask(600) {
        @Override
        public void onRun() {
            flashModel = controller.toggleFlash();
            setFlashModel(flashModel);
        }
    };

    /**
     * onClick ignores cycleFrame's return value. The frame shown comes only from setFrameModel.
     */
    public interface Panel2Controller {
        int toggleFlash();

        void onTimingChanged(int timing);

        void onTouchCaptureChanged(boolean on);

        void onSettingClick();

        void onCloseClick();

        int cycleFrame();
    }

    public MorePanel2(Context context) {
        this(context, null);
    }

    public MorePanel2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates into this view so the buttons are children. Being clickable, the panel consumes
     * touches on its background.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preview_more_panel2, this);

        setClickable(true);

        flashButton = findView(R.id.more_flash);
        timingButton = findView(R.id.more_timing);
        touchCaptureButton = findView(R.id.more_touch_capture);
        settingButton = findView(R.id.more_setting);
        frameButton = findView(R.id.more_in_frame);

        flashButton.setOnClickListener(this);
        timingButton.setOnClickListener(this);
        touchCaptureButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        findView(R.id.more_close).setOnClickListener(this);
    }

    private <T extends View> T findView(final int id) {
        return (T) findViewById(id);
    }


    @Override
    public void onClick(View view) {
        // Clicks that arrive before a controller is set change nothing.
        if (controller == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.more_flash:
                if (flashEnabled && flashDelayTask.canRun()) {
                    post(flashDelayTask);
                }
                break;
            case R.id.more_timing:
                // Example: from index 3 the next click gives 4 % 4 = 0, back to option 1 (off).
                // The icon updates before the controller is told.
                timingModel = timingOptions[++timingIndex % timingOptions.length];
                setTimingModel(timingModel);
                controller.onTimingChanged(timingModel);
                break;
            case R.id.more_in_frame:
                // Ignore further clicks until setFrameModel() reports the new frame
                if (!frameLocked) {
                    frameLocked = true;
                    controller.cycleFrame();
                }
                break;
            case R.id.more_touch_capture:
                setTouchCaptureModel(!touchCaptureOn);
                break;
            case R.id.more_setting:
                controller.onSettingClick();
                break;
            case R.id.more_close:
                controller.onCloseClick();
                break;
        }
    }

    /**
     * Resets flash to 1 and redraws without telling the controller.
     */
    public void resetFlash() {
        flashModel = 1;
        setFlashModel(flashModel);
    }

    /**
     * Disabling forces flash to 1; enabling keeps the current value.
     */
    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
        if (!flashEnabled) {
            flashModel = 1;
            setFlashModel(flashModel);
        }
    }

    private void setFlashModel(int flashModel) {
        switch (flashModel) {
            case -1:
            case 1:
                this.flashButton.setImageResource(R.drawable.ic_flash_lamp);
                break;
            case 3:
                this.flashButton.setImageResource(R.drawable.ic_flash_lamp_on);
                break;
        }
    }

    private void setTimingModel(int timingModel) {
        switch (timingModel) {
            case 1:
                timingButton.setImageResource(R.drawable.ic_timing);
                break;
            case 2:
                timingButton.setImageResource(R.drawable.ic_3s);
                break;
            case 3:
                timingButton.setImageResource(R.drawable.ic_5s);
                break;
            case 4:
                timingButton.setImageResource(R.drawable.ic_10s);
                break;
        }
    }

    /**
     * The controller is notified synchronously, before this method returns.
     */
    private void setTouchCaptureModel(boolean turnOn) {
        touchCaptureOn = turnOn;
        touchCaptureButton.setImageResource(touchCaptureOn ? R.drawable.ic_touch_on
                : R.drawable.ic_touch_off);
        controller.onTouchCaptureChanged(touchCaptureOn);
    }

    public void setOnMoreController(Panel2Controller controller) {
        this.controller = controller;
    }

    /**
     * Must be called by the owner after cycleFrame so that frame clicks work again. It stores the
     * value even when the value is outside 1–3, in which case the icon stays as it was.
     */
    public void setFrameModel(int frameModel) {
        frameLocked = false;
        this.frameModel = frameModel;
        switch (frameModel) {
            case 1:
                frameButton.setImageResource(R.drawable.ic_frame_9_16);
                break;
            case 2:
                frameButton.setImageResource(R.drawable.ic_frame);
                break;
            case 3:
                frameButton.setImageResource(R.drawable.ic_frame_1_1);
                break;
        }
    }
    /**
     * Default 1. getPreviewConfig reads it and SavedState stores it.
     */
    private int frameModel = 1;


    /**
     * This panel holds no liquefaction, dark-corner or brightness state, so those are always
     * reported as false.
     */
    public PreviewConfig getPreviewConfig() {
        return new PreviewConfig.Builder()
                .setFlashModel(flashModel)
                .setTimingModel(timingModel)
                .setLiquefaction(false)
                .setDarkCorner(false)
                .setBrightness(false)
                .setFrameModel(frameModel)
                .setTouchCapture(touchCaptureOn)
                .build();
    }

    /***************************************************************************
     * Save & restore
     ***************************************************************************/

    static class SavedState extends BaseSavedState {
        /**
         * Field order mirrors MorePanel.SavedState, so both write the same parcel layout.
         */
        private int flashModel;
        private int timingModel;
        private int frameModel;
        private boolean unusedFlag;
        private boolean touchCaptureOn;
        private boolean unusedFlag2;
        private boolean unusedFlag3;
        private boolean flashEnabled;
        private boolean unusedFlag4;

        public SavedState(Parcel source) {
            super(source);
            flashModel = source.readInt();
            timingModel = source.readInt();
            frameModel = source.readInt();
            unusedFlag = source.readByte() != 0;
            touchCaptureOn = source.readByte() != 0;
            unusedFlag2 = source.readByte() != 0;
            unusedFlag3 = source.readByte() != 0;
            flashEnabled = source.readByte() != 0;
            unusedFlag4 = source.readByte() != 0;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(flashModel);
            out.writeInt(timingModel);
            out.writeInt(frameModel);
            out.writeByte((byte) (unusedFlag ? 1 : 0));
            out.writeByte((byte) (touchCaptureOn ? 1 : 0));
            out.writeByte((byte) (unusedFlag2 ? 1 : 0));
            out.writeByte((byte) (unusedFlag3 ? 1 : 0));
            out.writeByte((byte) (flashEnabled ? 1 : 0));
            out.writeByte((byte) (unusedFlag4 ? 1 : 0));
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only five fields are set here. The four placeholder flags stay false and are written as
        // 0 bytes.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.flashModel = flashModel;
        savedState.timingModel = timingModel;
        savedState.frameModel = frameModel;
        savedState.touchCaptureOn = touchCaptureOn;
        savedState.flashEnabled = flashEnabled;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        flashModel = savedState.flashModel;
        timingModel = savedState.timingModel;
        // timingOptions is {1, 2, 3, 4}, so value v sits at index v - 1. A restored 3 gives index
        // 2, and the next click moves to 4.
        timingIndex = timingModel - 1;
        frameModel = savedState.frameModel;
        touchCaptureOn = savedState.touchCaptureOn;
        flashEnabled = savedState.flashEnabled;


        // setTouchCaptureModel notifies the controller at once. setFrameModel also clears
        // frameLocked, so a restored panel accepts frame clicks.
        setFlashModel(flashModel);
        setTimingModel(timingModel);
        setTouchCaptureModel(touchCaptureOn);
        setFrameModel(frameModel);
    }

}
