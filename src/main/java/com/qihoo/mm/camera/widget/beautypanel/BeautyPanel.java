/*
 * A beauty-settings panel. Five effect buttons choose which setting is being edited, seven level
 * buttons set that setting's level, and an original button sets all levels to zero. Clicks go
 * through onClick either to selectImageEffect, which shows the chosen effect's stored level
 * without notifying anyone, or to setLevelButton, which stores the parsed level into the selected
 * effect's field through applyLevel and notifies the listener. The five level fields are shared
 * state: they are restored from SharedPrefs when the view attaches, saved when it detaches, and
 * read by getPreviewConfig. The listener is wrapped so that most levels reach it as strengths
 * between 0 and 1.
 */
package com.qihoo.mm.camera.widget.beautypanel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.preivewpanel.PreviewConfig;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyPanel extends LinearLayout implements View.OnClickListener {

    private ImageButton smoothButton;
    private ImageButton brightenButton;
    private ImageButton eyeButton;
    private ImageButton faceButton;
    private ImageButton redFaceButton;

    private Button noneButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;

    /**
     * The effect whose level the level buttons currently edit. applyLevel stores a level only
     * while this is non-null and selected, so level clicks made before any effect is chosen change
     * no stored level.
     */
    private ImageButton selectedEffectButton;
    /**
     * The last level button marked selected. The reference can outlive its selected state, after
     * an empty-text click or a reset, so callers also check isSelected().
     */
    private Button selectedLevelButton;

    private View originalButton;

    private BeautyListener beautyListener;

    /**
     * Starting levels, used until restoreSettings finds a saved setting. All of them start at 3
     * except smoothing, which starts at 0.
     */
    private int skinWhiteningLevel = 3;
    private int faceLiftLevel = 3;
    private int smoothLevel = 0;
    private int eyeLevel = 3;
    private int redFaceLevel = 3;

    public BeautyPanel(Context context) {
        this(context, null);
    }

    public BeautyPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BeautyPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to the panel, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.beauty_panel,this);
        smoothButton = (ImageButton) findViewById(R.id.smooth);
        brightenButton = (ImageButton) findViewById(R.id.brighten);
        eyeButton = (ImageButton) findViewById(R.id.edit_eye);
        faceButton = (ImageButton) findViewById(R.id.edit_face);
        redFaceButton = (ImageButton) findViewById(R.id.edit_redface);

        noneButton = (Button) findViewById(R.id.none);
        oneButton = (Button) findViewById(R.id.one);
        twoButton = (Button) findViewById(R.id.two);
        threeButton = (Button) findViewById(R.id.three);
        fourButton = (Button) findViewById(R.id.four);
        fiveButton = (Button) findViewById(R.id.five);
        sixButton = (Button) findViewById(R.id.six);

        originalButton = findViewById(R.id.original);

        smoothButton.setOnClickListener(this);
        brightenButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        redFaceButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        originalButton.setOnClickListener(this);
    }

    /**
     * Any listener, even null, is wrapped, so beautyListener is non-null after this call. The
     * wrapper does its own null check and maps most levels before passing them on. Set it before
     * the panel attaches so that restoreSettings can push the restored levels to it.
     */
    public void setOnBeautyListener(BeautyListener listener) {
        beautyListener = new BeautyListenerWrapper(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.none:
                //埋点
                StatsReporter.report(20101);
            // There is no break above, so a none click reports its stats event and then falls
            // through to the same level handling as the numbered buttons.
            case R.id.six:
            case R.id.five:
            case R.id.four:
            case R.id.three:
            case R.id.two:
            case R.id.one: {
                selectLevelButton((Button) view);
                break;
            }
            case R.id.smooth: {
                selectImageEffect((ImageButton) view);
                break;
            }
            case R.id.brighten:{
                selectImageEffect((ImageButton) view);
                break;
            }
            case R.id.edit_eye: {
                selectImageEffect((ImageButton) view);
                break;
            }
            case R.id.edit_face: {
                selectImageEffect((ImageButton) view);
                break;
            }
            case R.id.edit_redface: {
                selectImageEffect((ImageButton) view);
                break;
            }
            case R.id.original: {
                resetBeauty();
                break;
            }
        }
    }

    /**
     * Acts only when the button is not already selected, so clicking the current effect again does
     * nothing. Otherwise it deselects the previous effect, marks this one selected with its green
     * icon, and highlights its stored level without notifying the listener. For every effect
     * except smoothing it also reports a stats event carrying that level.
     */
    private void selectImageEffect(ImageButton button) {
        if (!button.isSelected()) {
            if (selectedEffectButton != null && selectedEffectButton.isSelected()) {
                deselectImageEffect();
            }
            button.setSelected(true);
            // This must be set before highlightLevelButton runs. That call reaches applyLevel,
            // which writes the parsed level into the field of selectedEffectButton, so setting it
            // later would overwrite the previous effect's level.
            selectedEffectButton = button;
            switch (button.getId()) {
                case R.id.smooth: {
                    button.setImageResource(R.drawable.ic_smooth_green);
                    highlightLevelButton(smoothLevel);
                    break;
                }
                case R.id.brighten: {
                    button.setImageResource(R.drawable.ic_brighten_green);
                    highlightLevelButton(skinWhiteningLevel);
                    //埋点：美肤、大眼、瘦脸、红润
                    StatsReporter.report(20097, skinWhiteningLevel);
                    break;
                }
                case R.id.edit_eye: {
                    button.setImageResource(R.drawable.ic_eidt_eye_green_36dp);
                    highlightLevelButton(eyeLevel);
                    //埋点：美肤、大眼、瘦脸、红润
                    StatsReporter.report(20099, eyeLevel);
                    break;
                }
                case R.id.edit_redface: {
                    button.setImageResource(R.drawable.ic_eidt_redface_green_36dp);
                    highlightLevelButton(redFaceLevel);
                    //埋点：美肤、大眼、瘦脸、红润
                    StatsReporter.report(20098, redFaceLevel);
                    break;
                }
                case R.id.edit_face: {
                    button.setImageResource(R.drawable.ic_eidt_face_green_36dp);
                    highlightLevelButton(faceLiftLevel);
                    //埋点：美肤、大眼、瘦脸、红润
                    StatsReporter.report(20100, faceLiftLevel);
                    break;
                }
            }
        }
    }

    /**
     * Requires selectedEffectButton to be non-null. It keeps the reference and only clears the
     * selected state and restores the plain icon.
     */
    private void deselectImageEffect() {
        selectedEffectButton.setSelected(false);
        switch (selectedEffectButton.getId()) {
            case R.id.smooth: {
                selectedEffectButton.setImageResource(R.drawable.ic_smooth);
                break;
            }
            case R.id.brighten: {
                selectedEffectButton.setImageResource(R.drawable.ic_brighten);
                break;
            }
            case R.id.edit_eye: {
                selectedEffectButton.setImageResource(R.drawable.ic_eidt_eye_36dp);
                break;
            }
            case R.id.edit_redface: {
                selectedEffectButton.setImageResource(R.drawable.ic_eidt_redface_36dp);
                break;
            }
            case R.id.edit_face: {
                selectedEffectButton.setImageResource(R.drawable.ic_eidt_face_36dp);
                break;
            }
        }
    }

    /**
     * Maps a stored level 0..6 to its button and selects that button with notifications off. Any
     * other value matches no case and leaves the level buttons as they are. Because setLevelButton
     * parses the button text and passes it into applyLevel, the selected effect's field is
     * rewritten from that text. For example, level 3 picks threeButton and then stores whatever
     * number its text holds.
     */
    private void highlightLevelButton(int level) {
        switch (level) {
            case 0: {
                setLevelButton(noneButton, false);
                break;
            }
            case 1: {
                setLevelButton(oneButton, false);
                break;
            }
            case 2: {
                setLevelButton(twoButton, false);
                break;
            }
            case 3: {
                setLevelButton(threeButton, false);
                break;
            }
            case 4: {
                setLevelButton(fourButton, false);
                break;
            }
            case 5: {
                setLevelButton(fiveButton, false);
                break;
            }
            case 6: {
                setLevelButton(sixButton, false);
                break;
            }
        }

    }

    /**
     * A user-driven level change takes the same path as a highlight, but with the listener
     * notified.
     */
    private void selectLevelButton(Button button) {
        setLevelButton(button, true);
    }

    /**
     * Clicking the level button that is already selected is ignored, so no duplicate change fires.
     * A button with empty text is never marked selected and applies level 0. Otherwise the button
     * becomes selected and its text is parsed as the level, and any parse failure falls back to 0:
     * text "4" applies 4, text "x" applies 0. The listener is notified only when fireChangListener
     * is true.
     */
    private void setLevelButton(Button button, boolean fireChangListener) {
        if (!button.isSelected()) {
            if (selectedLevelButton != null && selectedLevelButton.isSelected()) {
                selectedLevelButton.setSelected(false);
            }
            if (TextUtils.isEmpty(button.getText())) {
                applyLevel(0, fireChangListener);
            } else {
                button.setSelected(true);
                selectedLevelButton = button;
                try {
                    applyLevel(Integer.parseInt(button.getText().toString()), fireChangListener);
                } catch (Exception e) {
                    applyLevel(0, fireChangListener);
                }
            }

        }
    }

    /**
     * Zeroes all five levels first, then clicks the smoothing button so that selectImageEffect
     * runs with the new values; if smoothing is already the selected effect, that click does
     * nothing. Any level button still selected is then cleared. The listener receives only
     * onReset, never the individual change callbacks.
     */
    private void resetBeauty() {
        skinWhiteningLevel = 0;
        faceLiftLevel = 0;
        smoothLevel =  0;
        eyeLevel = 0;
        redFaceLevel = 0;
        smoothButton.performClick();

        if (selectedLevelButton != null && selectedLevelButton.isSelected()) {
            selectedLevelButton.setSelected(false);
        }
        if (beautyListener != null) {
            beautyListener.onReset();
        }
    }

    /**
     * Stores the level only into the field of the selected effect, and does nothing when no effect
     * is selected. Listener calls happen only when fireChangListener is true. Smoothing reports
     * its stats event here, while the other effects report theirs in selectImageEffect.
     */
    private void applyLevel(int level, boolean fireChangListener) {
        if (selectedEffectButton != null && selectedEffectButton.isSelected()) {
            switch (selectedEffectButton.getId()) {
                case R.id.smooth: {
                    smoothLevel = level;
                    if (beautyListener != null && fireChangListener) {
                        beautyListener.onSmoothChanged(smoothLevel);
                        //埋点：美肤
                        StatsReporter.report(20096, smoothLevel);
                    }
                    break;
                }
                case R.id.brighten: {
                    skinWhiteningLevel = level;
                    if (beautyListener != null && fireChangListener) {
                        beautyListener.onBrightenChanged(skinWhiteningLevel);
                    }
                    break;
                }
                case R.id.edit_eye: {
                    eyeLevel = level;
                    if (beautyListener != null && fireChangListener) {
                        beautyListener.onEyeChanged(eyeLevel);
                    }
                    break;
                }
                case R.id.edit_redface: {
                    redFaceLevel = level;
                    if (beautyListener != null && fireChangListener) {
                        beautyListener.onRedFaceChanged(redFaceLevel);
                    }
                    break;
                }
                case R.id.edit_face: {
                    faceLiftLevel = level;
                    if (beautyListener != null && fireChangListener) {
                        beautyListener.onFaceLiftChanged(faceLiftLevel);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restoring on attach and saving on detach mean a panel attached later starts from the
        // levels this one last held.
        restoreSettings();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        saveSettings();
    }

    /**
     * Hands over the stored levels unmapped, unlike the listener path, where BeautyListenerWrapper
     * turns every level except smoothing into a strength between 0 and 1.
     */
    public PreviewConfig getPreviewConfig() {
        return new PreviewConfig.Builder()
                .setWhiteningLevel(skinWhiteningLevel)//美白
                .setThinFaceLevel(faceLiftLevel)//瘦脸
                .setSmoothLevel(smoothLevel)//磨皮
                .setBigEyeLevel(eyeLevel)//大眼
                .setRuddyLevel(redFaceLevel)//红润
                .build();
    }

    /**
     * Serialises the five levels into one JSON string under key_beauty_setting. A JSONException
     * leaves the previously saved value in place.
     */
    private void saveSettings() {
        try {
            JSONObject json = new JSONObject();
            json.put("key_skin_whitening", skinWhiteningLevel);
            json.put("key_face_lift", faceLiftLevel);
            json.put("key_smooth", smoothLevel);
            json.put("key_edit_eye", eyeLevel);
            json.put("key_red_face", redFaceLevel);
            if (json.toString() != null) {
                SharedPrefs.putString(getContext(), "key_beauty_setting", json.toString());
            }
        } catch (JSONException e) {
        }
    }

    private void restoreSettings() {
        String savedSetting = SharedPrefs.getString(getContext(), "key_beauty_setting", "");
        // An empty or missing saved string keeps the current levels, which are the defaults on
        // first use. JSON that cannot be parsed is ignored the same way.
        if (!TextUtils.isEmpty(savedSetting)) {
            try {
                JSONObject json = new JSONObject(savedSetting);
                // optInt yields 0 for a missing key or one that cannot be read as a number, so a
                // partial saved object sets those levels to 0.
                skinWhiteningLevel = json.optInt("key_skin_whitening");
                faceLiftLevel = json.optInt("key_face_lift");
                smoothLevel = json.optInt("key_smooth");
                eyeLevel = json.optInt("key_edit_eye");
                redFaceLevel = json.optInt("key_red_face");
                SharedPrefs.putString(getContext(), "key_beauty_setting", json.toString());
            } catch (JSONException ignored) {
            }
        }
        // Selects smoothing as the edited effect and shows its level, unless smoothing is already
        // selected, in which case selectImageEffect ignores the click. The listener then gets all
        // five levels directly, because the highlight path never notifies it.
        smoothButton.performClick();
        if (beautyListener != null) {
            beautyListener.onSmoothChanged(smoothLevel);
            beautyListener.onBrightenChanged(skinWhiteningLevel);
            beautyListener.onFaceLiftChanged(faceLiftLevel);
            beautyListener.onEyeChanged(eyeLevel);
            beautyListener.onRedFaceChanged(redFaceLevel);
        }
    }

    private static void logDebug(String msg) {
    }

    /**
     * Sits between the panel and the caller's listener. Smoothing levels pass through unchanged,
     * brighten, face-lift, eye and red-face levels go through mapLevel, and onReset is forwarded
     * as is. A null inner listener turns every call into a no-op.
     */
    private static class BeautyListenerWrapper implements BeautyListener {
        private BeautyListener listener;

        private BeautyListenerWrapper(BeautyListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBrightenChanged(float brighten) {
            logDebug("美白：" + brighten);
            if (listener != null) {
                listener.onBrightenChanged(mapLevel(brighten));
            }
        }

        @Override
        public void onFaceLiftChanged(float level) {
            logDebug("瘦脸：" + level);
            if (listener != null) {
                listener.onFaceLiftChanged(mapLevel(level));
            }
        }

        @Override
        public void onSmoothChanged(float level) {
            logDebug("磨皮：" + level);
            if (listener != null) {
                listener.onSmoothChanged(level);
            }
        }

        @Override
        public void onEyeChanged(float level) {
            logDebug("大眼：" + level);
            if (listener != null) {
                listener.onEyeChanged(mapLevel(level));
            }
        }

        @Override
        public void onRedFaceChanged(float level) {
            logDebug("红润：" + level);
            if (listener != null) {
                listener.onRedFaceChanged(mapLevel(level));
            }
        }

        @Override
        public void onReset() {
            logDebug("还原");
            if (listener != null) {
                listener.onReset();
            }
        }

        // Maps the UI level (0..6) to an effect strength between 0 and 1
        private float mapLevel(float uiLevel) {
            // Each band covers [n, n+1). For example, 3 gives 0.4 and 5 gives 0.8. A value of 6 or
            // more keeps the initial 1, and anything below 1, including negatives, gives 0.
            float level = 1f;
            if (uiLevel < 1f) {
                level = 0f;
            } else if (uiLevel < 2f) {
                level = 0.1f;
            } else if (uiLevel < 3f) {
                level = 0.2f;
            } else if (uiLevel < 4f) {
                level = 0.4f;
            } else if (uiLevel < 5f) {
                level = 0.6f;
            } else if (uiLevel < 6f) {
                level = 0.8f;
            }
            return level;
        }
    }

    /**
     * The callbacks the panel makes through BeautyListenerWrapper. Values arrive as floats:
     * smoothing as the raw UI level, the others as mapped strengths.
     */
    public interface BeautyListener {
        void onBrightenChanged(float brighten);

        void onFaceLiftChanged(float level);

        void onSmoothChanged(float level);

        void onEyeChanged(float level);

        void onRedFaceChanged(float level);

        void onReset();
    }

}
