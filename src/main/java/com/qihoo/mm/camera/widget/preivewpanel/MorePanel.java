/*
 * Shows a column of nine option buttons plus a close button over the camera preview, and reports
 * each change to a PanelController set through setOnMoreController. onClick is the single entry
 * point for clicks. Toggles update their field and icon first and then tell the controller, either
 * directly or through post(). Flash and frame clicks post a throttled task that reads the current
 * value back from the controller and redraws it. showPanel and hidePanel slide two groups of
 * buttons in and out, and hiding ends by calling the CloseListener; SavedState carries the fields
 * across recreation, and getPreviewConfig packs them into a PreviewConfig.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;

public class MorePanel extends LinearLayout implements View.OnClickListener {

    /**
     * Last flash value drawn. 1 is the value that resetFlash and setFlashEnabled(false) force.
     * setFlashModel draws -1 and 1 with the same icon and 3 with the lit one; any other value
     * leaves the icon unchanged.
     */
    private int flashModel = 1;
    private boolean liquefactionOn;
    private boolean touchCaptureOn;
    private boolean darkCornerOn;
    private boolean brightnessOn;
    private boolean beautyOn;
    /**
     * When false, onClick ignores flash clicks and the flash value is held at 1.
     */
    private boolean flashEnabled = true;


    /**
     * Timer and frame values start at 1, which is the first entry of timingOptions and the first
     * case in setFrameModel.
     */
    private int timingModel = 1;
    private int frameModel = 1;

    private PanelController controller;
    private ImageButton flashButton;
    private ImageButton timingButton;
    private ImageButton liquefactionButton;
    private ImageButton darkCornerButton;
    private ImageButton brightnessButton;
    private ImageButton frameButton;
    private ImageButton touchCaptureButton;
    private ImageButton settingButton;
    private ImageButton beautyButton;

    /**
     * Held as fields so onDetachedFromWindow can remove these exact instances from the message
     * queue and clear their animations.
     */
    private ShowRunnable showRunnable;
    private HideRunnable hideRunnable;

    // Timer options cycled by the timing button: off, 3s, 5s, 10s
    private static final int[] timingOptions = {1, 2, 3, 4};
    /**
     * Index into timingOptions of the current timer value. It starts at 0 to match timingModel 1.
     * onClick only ever increments it and takes it modulo the array length.
     */
    private int timingIndex;

    /**
     * Posted on a flash click only when canRun() allows it; refused clicks are dropped. When it
     * runs, it does not step the value locally: it takes whatever the controller reports and
     * redraws from that.
     */
    private ThrottledTask flashDelayTask = new ThrottledTask(600) {
        @Override
        public void onRun() {
            flashModel = controller.getFlashModel();
            setFlashModel(flashModel);
        }
    };

    /**
     * Same pattern for the frame button. On a later pass the value is read from
     * controller.getFrameModel() and drawn.
     */
    private ThrottledTask frameDelayTask = new ThrottledTask(750) {
        @Override
        public void onRun() {
            frameModel = controller.getFrameModel();
            setFrameModel(frameModel);
        }
    };

    private CloseListener closeListener;

    /**
     * Called after the hide animation has played out.
     */
    public interface CloseListener {
        void onPanelHidden();
    }

    /**
     * HideRunnable posts this 230 after hiding starts, which is past the end of the delayed group
     * (50 + 150 = 200). With no listener set it does nothing.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            if(closeListener != null) {
                closeListener.onPanelHidden();
            }
        }
    };


    /**
     * Receives every panel change. Most methods are notifications; getFlashModel and getFrameModel
     * supply the values the throttled tasks read after a click.
     */
    public interface PanelController {
        void onTimingChanged(int timing);

        int getFlashModel();

        void onLiquefactionChanged(boolean on);

        void onDarkCornerChanged(boolean on);

        void onSettingClick();

        void onBrightnessChanged(boolean on);

        int getFrameModel();

        void onCloseClick();

        void onTouchCaptureChanged(boolean on);

        void onBeautyChanged(boolean on);
    }


    public MorePanel(Context context) {
        this(context, null);
    }

    public MorePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout with this view as parent, so every button is a child and findViewById
     * can reach it. Because the panel is clickable, touches on its background are consumed here
     * instead of falling through to views behind it.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preview_more_panel, this);

        setClickable(true);

        flashButton = findView(R.id.more_flash);
        timingButton = findView(R.id.more_timing);
        liquefactionButton = findView(R.id.more_liquefaction);
        darkCornerButton = findView(R.id.more_dark_corner);
        brightnessButton = findView(R.id.more_brightness);
        frameButton = findView(R.id.more_in_frame);
        touchCaptureButton = findView(R.id.more_touch_capture);
        settingButton = findView(R.id.more_setting);
        beautyButton = findView(R.id.more_make_look_better);

        flashButton.setOnClickListener(this);
        timingButton.setOnClickListener(this);
        liquefactionButton.setOnClickListener(this);
        darkCornerButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        touchCaptureButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        // The close button is not kept in a field; it only needs the listener.
        findView(R.id.more_close).setOnClickListener(this);

        showRunnable = new ShowRunnable();
        hideRunnable = new HideRunnable();

    }

    /**
     * The cast is unchecked; T is taken from the assignment target, so a view of another type
     * fails at the call site. An id that is not found yields null, and the setOnClickListener call
     * that follows then throws.
     */
    private <T extends View> T findView(final int id) {
        return (T) findViewById(id);
    }


    @Override
    public void onClick(View view) {
        // Clicks that arrive before a controller is set are dropped completely, so neither fields
        // nor icons change.
        if (controller == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.more_flash:
                if (flashEnabled && flashDelayTask.canRun()) {
                    post(flashDelayTask);
                }
                break;
            case R.id.more_brightness:
                setBrightnessModel(!brightnessOn);
                break;
            case R.id.more_timing:
                // Example: timingIndex 0 becomes 1, which gives option 2 (3s). From 3 it becomes
                // 4, and 4 % 4 = 0 wraps back to option 1 (off). The field and icon change first,
                // then the controller is told synchronously.
                timingModel = timingOptions[++timingIndex % timingOptions.length];
                setTimingModel(timingModel);
                controller.onTimingChanged(timingModel);
                break;
            case R.id.more_liquefaction:
                setLiquefactionModel(!liquefactionOn);
                break;
            case R.id.more_dark_corner:
                setDarkCornerModel(!darkCornerOn);
                break;
            case R.id.more_in_frame:
                if (frameDelayTask.canRun()) {
                    post(frameDelayTask);
                }
                break;
            case R.id.more_touch_capture:
                setTouchCaptureModel(!touchCaptureOn);
                break;
            case R.id.more_setting:
                controller.onSettingClick();
                break;
            case R.id.more_make_look_better:
                setBeautyModel(!beautyOn);
                break;
            case R.id.more_close:
                // Close does not hide the panel itself; it only notifies the controller.
                controller.onCloseClick();
                break;
        }
    }

    /**
     * Puts flash back to 1 and redraws it without telling the controller.
     */
    public void resetFlash() {
        flashModel = 1;
        setFlashModel(flashModel);
    }

    /**
     * Enabling only lifts the click gate and keeps the current value. Disabling also forces value
     * 1 and its icon.
     */
    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
        if (!flashEnabled) {
            flashModel = 1;
            setFlashModel(flashModel);
        }
    }

    /**
     * Only redraws. The parameter shadows the field, and neither the field nor the controller is
     * touched.
     */
    private void setFlashModel(int flashModel) {
        switch (flashModel) {
            case -1:
            case 1:
                flashButton.setImageResource(R.drawable.ic_flash_lamp);
                break;
            case 3:
                flashButton.setImageResource(R.drawable.ic_flash_lamp_on);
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
     * Only redraws. Values other than 1, 2 and 3 leave the icon unchanged.
     */
    private void setFrameModel(int frameModel) {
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
     * The field and icon change at once, and the controller hears about it on a later pass of the
     * message queue. The posted runnable reads the field when it runs, so two quick toggles post
     * two calls that both report the final value.
     */
    private void setLiquefactionModel(boolean turnOn) {
        liquefactionOn = turnOn;
        liquefactionButton.setImageResource(liquefactionOn ? R.drawable.ic_liquefaction_on
                : R.drawable.ic_liquefaction_off);

        post(new Runnable() {
            @Override
            public void run() {
                controller.onLiquefactionChanged(liquefactionOn);
            }
        });
    }

    /**
     * Same deferred-notify pattern as setLiquefactionModel.
     */
    private void setDarkCornerModel(boolean turnOn) {
        darkCornerOn = turnOn;
        darkCornerButton.setImageResource(darkCornerOn ? R.drawable.ic_dark_corner_on
                : R.drawable.ic_dark_corner_off);

        post(new Runnable() {
            @Override
            public void run() {
                controller.onDarkCornerChanged(darkCornerOn);
            }
        });
    }

    /**
     * Same deferred-notify pattern as setLiquefactionModel.
     */
    private void setBrightnessModel(boolean turnOn) {
        brightnessOn = turnOn;
        brightnessButton.setImageResource(brightnessOn ? R.drawable.ic_brightness_on
                : R.drawable.ic_brightness_off);

        post(new Runnable() {
            @Override
            public void run() {
                controller.onBrightnessChanged(brightnessOn);
            }
        });
    }

    /**
     * Unlike the other toggles, this one calls the controller synchronously.
     */
    private void setTouchCaptureModel(boolean turnOn) {
        touchCaptureOn = turnOn;
        touchCaptureButton.setImageResource(touchCaptureOn ? R.drawable.ic_touch_on
                : R.drawable.ic_touch_off);
        controller.onTouchCaptureChanged(touchCaptureOn);
    }

    /**
     * Same deferred-notify pattern as setLiquefactionModel.
     */
    private void setBeautyModel(boolean turnOn) {
        beautyOn = turnOn;
        beautyButton.setImageResource(beautyOn ? R.drawable.ic_beauty2
                : R.drawable.ic_beauty);

        post(new Runnable() {
            @Override
            public void run() {
                controller.onBeautyChanged(beautyOn);
            }
        });
    }

    public void showPanel() {
        // ShowRunnable runs 170 after the call. Calling again before then queues another run.
        postDelayed(showRunnable, 170);
    }

    public void hidePanel() {
        // HideRunnable runs on the next pass of the queue, not inside this call.
        post(hideRunnable);
    }


    /**
     * Slides every button upward. The first group moves by flashButton.getBottom() and the second
     * by brightnessButton.getBottom(). Within each group, alternate buttons take 150 or 75, so
     * they separate as they leave. Visibility is never changed here, so setFillAfter is what keeps
     * the buttons at their shifted position once the slide ends.
     */
    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            TranslateAnimation outTop2 = new TranslateAnimation(0, 0, 0, -flashButton.getBottom());
            outTop2.setDuration(150);
            outTop2.setFillAfter(true);

            TranslateAnimation outBottom2 = new TranslateAnimation(0, 0, 0, -flashButton.getBottom());
            outBottom2.setDuration(75);
            outBottom2.setFillAfter(true);

            final TranslateAnimation outTop = new TranslateAnimation(0, 0, 0, -brightnessButton.getBottom());
            outTop.setDuration(150);
            outTop.setFillAfter(true);


            final TranslateAnimation outBottom = new TranslateAnimation(0, 0, 0, -brightnessButton.getBottom());
            outBottom.setDuration(75);
            outBottom.setFillAfter(true);

            // One Animation instance is shared by several views, so those views move in step.
            flashButton.startAnimation(outTop2);
            timingButton.startAnimation(outBottom2);
            liquefactionButton.startAnimation(outTop2);
            darkCornerButton.startAnimation(outBottom2);

            beautyButton.startAnimation(outTop2);
            // The second group starts 50 later than the first.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessButton.startAnimation(outBottom);
                    frameButton.startAnimation(outTop);
                    touchCaptureButton.startAnimation(outBottom);
                    settingButton.startAnimation(outTop);
                }
            }, 50);
            postDelayed(closeRunnable, 230);
        }

        /**
         * Clearing an animation also drops its fill-after offset, so each button returns to its
         * laid-out position.
         */
        void cancelAnimations() {
            flashButton.clearAnimation();
            timingButton.clearAnimation();
            liquefactionButton.clearAnimation();
            darkCornerButton.clearAnimation();

            beautyButton.clearAnimation();
            brightnessButton.clearAnimation();
            frameButton.clearAnimation();
            touchCaptureButton.clearAnimation();
            settingButton.clearAnimation();
        }
    }

    /**
     * Reverse of the hide: each button starts shifted up by the same distances and slides to 0. No
     * fill-after is set, so at the end every button sits at its laid-out place, which replaces the
     * offset left by a hide.
     */
    private class ShowRunnable implements Runnable {

        @Override
        public void run() {
            TranslateAnimation inTop = new TranslateAnimation(0, 0, -flashButton.getBottom(), 0);
            inTop.setDuration(150);
            // Only inTop has a listener. Its start callback makes all nine buttons visible as the
            // slide begins, which covers buttons that were hidden before the first show.
            inTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    flashButton.setVisibility(View.VISIBLE);
                    timingButton.setVisibility(View.VISIBLE);
                    liquefactionButton.setVisibility(View.VISIBLE);
                    darkCornerButton.setVisibility(View.VISIBLE);

                    beautyButton.setVisibility(View.VISIBLE);
                    brightnessButton.setVisibility(View.VISIBLE);
                    frameButton.setVisibility(View.VISIBLE);

                    touchCaptureButton.setVisibility(View.VISIBLE);
                    settingButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            TranslateAnimation inBottom = new TranslateAnimation(0, 0, -flashButton.getBottom(), 0);
            inBottom.setDuration(75);

            TranslateAnimation inTop2 = new TranslateAnimation(0, 0, -brightnessButton.getBottom(), 0);
            inTop2.setDuration(150);

            TranslateAnimation inBottom2 = new TranslateAnimation(0, 0, -brightnessButton.getBottom(), 0);
            inBottom2.setDuration(75);

            flashButton.startAnimation(inTop);
            timingButton.startAnimation(inBottom);
            liquefactionButton.startAnimation(inTop);

            darkCornerButton.startAnimation(inBottom);
            beautyButton.startAnimation(inTop);

            brightnessButton.startAnimation(inBottom2);
            frameButton.startAnimation(inTop2);
            touchCaptureButton.startAnimation(inBottom2);
            settingButton.startAnimation(inTop2);
        }

        void cancelAnimations() {
            flashButton.clearAnimation();
            timingButton.clearAnimation();
            liquefactionButton.clearAnimation();
            darkCornerButton.clearAnimation();

            beautyButton.clearAnimation();
            brightnessButton.clearAnimation();
            frameButton.clearAnimation();
            touchCaptureButton.clearAnimation();
            settingButton.clearAnimation();
        }
    }

    public void setOnMoreController(PanelController controller) {
        this.controller = controller;
    }

    /**
     * Builds a snapshot from the current fields. Beauty state is not among the values passed.
     */
    public PreviewConfig getPreviewConfig() {
        return new PreviewConfig.Builder()
                .setFlashModel(flashModel)
                .setTimingModel(timingModel)
                .setLiquefaction(liquefactionOn)
                .setDarkCorner(darkCornerOn)
                .setBrightness(brightnessOn)
                .setFrameModel(frameModel)
                .setTouchCapture(touchCaptureOn)
                .build();
    }

    /**
     * Drops pending show and hide runs and stops any running slide, so no animation is left on a
     * detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showRunnable.cancelAnimations();
        removeCallbacks(showRunnable);
        hideRunnable.cancelAnimations();
        removeCallbacks(hideRunnable);
    }

    /***************************************************************************
     * Save & restore
     ***************************************************************************/

    static class SavedState extends BaseSavedState {
        /**
         * Parcel layout is three ints followed by six bytes, read in exactly the order
         * writeToParcel writes them. Changing the order on one side without the other shifts every
         * value after it.
         */
        private int flashModel;
        private int timingModel;
        private int frameModel;
        private boolean liquefactionOn;
        private boolean touchCaptureOn;
        private boolean darkCornerOn;
        private boolean brightnessOn;
        private boolean flashEnabled;
        private boolean beautyOn;

        /**
         * Booleans are stored as 0/1 bytes, and any non-zero byte reads back as true.
         */
        public SavedState(Parcel source) {
            super(source);
            flashModel = source.readInt();
            timingModel = source.readInt();
            frameModel = source.readInt();
            liquefactionOn = source.readByte() != 0;
            touchCaptureOn = source.readByte() != 0;
            darkCornerOn = source.readByte() != 0;
            brightnessOn = source.readByte() != 0;
            flashEnabled = source.readByte() != 0;
            beautyOn = source.readByte() != 0;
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
            out.writeByte((byte) (liquefactionOn ? 1 : 0));
            out.writeByte((byte) (touchCaptureOn ? 1 : 0));
            out.writeByte((byte) (darkCornerOn ? 1 : 0));
            out.writeByte((byte) (brightnessOn ? 1 : 0));
            out.writeByte((byte) (flashEnabled ? 1 : 0));
            out.writeByte((byte) (beautyOn ? 1 : 0));
        }

        /**
         * Used by the framework to rebuild this state from a Parcel.
         */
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
        // Wraps the LinearLayout state so onRestoreInstanceState can hand it back to the
        // superclass before applying these fields.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.flashModel = flashModel;
        savedState.timingModel = timingModel;
        savedState.frameModel = frameModel;
        savedState.liquefactionOn = liquefactionOn;
        savedState.touchCaptureOn = touchCaptureOn;
        savedState.darkCornerOn = darkCornerOn;
        savedState.brightnessOn = brightnessOn;
        savedState.flashEnabled = flashEnabled;
        savedState.beautyOn = beautyOn;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Parcelable produced by onSaveInstanceState above. The super state
        // must go back to LinearLayout before the fields are applied.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        flashModel = savedState.flashModel;
        timingModel = savedState.timingModel;
        frameModel = savedState.frameModel;
        liquefactionOn = savedState.liquefactionOn;
        touchCaptureOn = savedState.touchCaptureOn;
        darkCornerOn = savedState.darkCornerOn;
        brightnessOn = savedState.brightnessOn;
        flashEnabled = savedState.flashEnabled;
        beautyOn = savedState.beautyOn;
        // If no option matches the restored timer value, timingIndex keeps its previous value.
        for (int i = 0; i < timingOptions.length; i++) {
            if (timingOptions[i] == timingModel) {
                timingIndex = i;
            }
        }

        // Redrawing through the setters also re-notifies the controller: touch capture at once,
        // the other toggles on a later pass. Flash, timing and frame only redraw. timingIndex is
        // not saved; it is derived from the restored timingModel, so the next click steps from it.
        setFlashModel(flashModel);
        setTimingModel(timingModel);
        setLiquefactionModel(liquefactionOn);
        setDarkCornerModel(darkCornerOn);
        setBrightnessModel(brightnessOn);
        setFrameModel(frameModel);
        setTouchCaptureModel(touchCaptureOn);
        setBeautyModel(beautyOn);
    }

    /**
     * The listener is called only from the end of a hide.
     */
    public void setOnCloseListener(CloseListener listener) {
        closeListener = listener;
    }
}
