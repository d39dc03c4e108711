/*
 * Runs a four-digit PIN entry screen. It inflates a login layout, centres a NumberLockView keypad
 * inside it, and takes the keypad's digit, backspace and clear events through NumberLockListener.
 * Digits build up in pinInput, and the passcode indicator at each filled position switches to the
 * pressed drawable. A registered PinNumberListener hears when entry starts and when the PIN
 * changes, and hears the finished PIN 300 ms after the fourth digit.
 */
package com.qihoo.mm.camera.applock.view.number;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.mm.camera.R;

public class ApplockNumberLockView extends FrameLayout implements NumberLockView.NumberLockListener {

    /**
     * May stay null; every callback checks it before calling.
     */
    private PinNumberListener listener = null;
    private TextView[] numberButtons;
    private ImageButton[] passcodeButtons;
    private View lineView;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    /**
     * Holds at most four digits; its length is one past the index of the last filled indicator.
     */
    private StringBuilder pinInput = new StringBuilder();
    /**
     * Makes onPinStarted fire only once per PIN; only the delayed completion resets it.
     */
    private boolean pinStarted = false;
    private ImageView deleteButton;

    private NumberLockView numberLock;

    public interface PinNumberListener {
        void onPinChanged(String pin);

        void onPinStarted();

        void onPinComplete(String pin);
    }

    public void setOnPinNumberListener(PinNumberListener listener) {
        this.listener = listener;
    }

    public ApplockNumberLockView(Context context) {
        super(context);
        initViews(context);
    }

    public ApplockNumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {

        // Defaults only; setKeyDrawables at the end of initViews loads these drawables again.
        normalDrawable = getResources().getDrawable(R.mipmap.applock_green_pin_ic_normal);
        pressedDrawable = getResources().getDrawable(R.mipmap.applock_green_pin_ic_press);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.applock_numberlock_login_layout, this);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewgroup);
        // Inflated without a parent so it can be added to viewGroup with centred wrap-content
        // params; NumberLockView wires its own buttons in onFinishInflate during this inflate.
        numberLock =
                (NumberLockView) inflater.inflate(R.layout.applock_lock_number, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        viewGroup.addView(numberLock, params);

        passcodeButtons = new ImageButton[]{
                (ImageButton) findViewById(R.id.passcode_1),
                (ImageButton) findViewById(R.id.passcode_2),
                (ImageButton) findViewById(R.id.passcode_3),
                (ImageButton) findViewById(R.id.passcode_4),
        };
        // These lookups run after numberLock is added, so findViewById reaches the keypad's digit
        // views inside it; they are used here only for text colour.
        numberButtons = new TextView[]{
                (TextView) findViewById(R.id.numlock_b0),
                (TextView) findViewById(R.id.numlock_b1),
                (TextView) findViewById(R.id.numlock_b2),
                (TextView) findViewById(R.id.numlock_b3),
                (TextView) findViewById(R.id.numlock_b4),
                (TextView) findViewById(R.id.numlock_b5),
                (TextView) findViewById(R.id.numlock_b6),
                (TextView) findViewById(R.id.numlock_b7),
                (TextView) findViewById(R.id.numlock_b8),
                (TextView) findViewById(R.id.numlock_b9),
        };
        deleteButton = (ImageView) findViewById(R.id.numlock_detele);
        lineView = findViewById(R.id.line);
        // Without this, keypad taps never reach onNumberEntered, onBackspace or onClear.
        numberLock.setListener(this);
        setKeyDrawables(R.mipmap.applock_green_pin_ic_normal, R.mipmap.applock_green_pin_ic_press, R.mipmap.applock_back_space);
        setNumbersColor(Color.WHITE);
    }

    /**
     * Set color of the line
     *
     * @param color the line color
     */
    public void setLineColor(int color) {
        if (null != lineView) {
            lineView.setBackgroundColor(color);
        }
    }

    /**
     * Set color of numbers
     *
     * @param color the text color of the number buttons
     */
    public void setNumbersColor(int color) {
        if (null != numberButtons && numberButtons.length > 0) {
            for (TextView text : numberButtons) {
                text.setTextColor(color);
            }
        }
    }

    /**
     * Set background drawable of key buttons
     *
     * @param normalKeyIds resource ID of the empty passcode indicator
     * @param pressKeyIds  resource ID of the filled passcode indicator
     * @param deleteKeyIds resource ID of the delete button image
     */
    public void setKeyDrawables(int normalKeyIds, int pressKeyIds, int deleteKeyIds) {
        // Later fills, backspaces and clears use these drawables; every indicator is reset to the
        // empty drawable, even while pinInput still holds digits.
        normalDrawable = getResources().getDrawable(normalKeyIds);
        pressedDrawable = getResources().getDrawable(pressKeyIds);

        if (null != passcodeButtons && passcodeButtons.length > 0) {
            for (ImageButton view : passcodeButtons) {
                view.setBackgroundDrawable(normalDrawable);
            }
        }
        if (null != deleteButton) {
            deleteButton.setImageResource(deleteKeyIds);
        }
    }


    @Override
    public void onFirstTouch() {
    }

    @Override
    public void onNumberEntered(String number) {
        if (TextUtils.isEmpty(number)) return;

        // Extra digits are dropped; after completion pinInput stays full, so input stops until
        // clearPin.
        if (pinInput.length() < 4) {
            pinInput.append(number);

            final String pin = pinInput.toString();
            final int position = pinInput.length();
            // Example: with "12" entered, appending "3" gives length 3, so indicator index 2 is
            // filled.
            passcodeButtons[position - 1].setBackgroundDrawable(pressedDrawable);

            // The fourth digit triggers neither onPinChanged nor onPinStarted, only the delayed
            // onPinComplete.
            if (position == 4) {
                // Delay to complete last input
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Lets the next PIN fire onPinStarted again.
                        pinStarted = false;
                        if (listener != null) {
                            listener.onPinComplete(pin);
                        }
                    }
                }, 300);
            } else {
                if (!pinStarted) {
                    pinStarted = true;
                    if (listener != null) {
                        listener.onPinStarted();
                    }
                }
                if (listener != null) {
                    listener.onPinChanged(pin);
                }
            }
        }
    }

    @Override
    public void onBackspace() {
        // A backspace on empty input changes nothing and notifies nobody.
        if (pinInput.length() > 0) {
            pinInput.deleteCharAt(pinInput.length() - 1);
            String pin = pinInput.toString();
            int position = pinInput.length();
            // After deletion the length equals the removed digit's index: "123" becomes "12", so
            // indicator 2 is emptied.
            passcodeButtons[position].setBackgroundDrawable(normalDrawable);

            if (listener != null) {
                listener.onPinChanged(pin);
            }
        }
    }

    @Override
    public void onClear() {
        // Called when the keypad's back button is long-pressed.
        clearPin();
    }

    public void clearPin() {
        // pinStarted is left as it is, so a PIN cleared before completion will not fire
        // onPinStarted again.
        pinInput = new StringBuilder();

        for (ImageButton button : passcodeButtons) {
            button.setBackgroundDrawable(normalDrawable);
        }

        if (listener != null) {
            listener.onPinChanged("");
        }
    }
}
