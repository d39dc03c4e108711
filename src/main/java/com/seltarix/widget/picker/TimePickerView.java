/*
 * Builds a horizontal hour and minute picker from two PickerView instances separated by a plain
 * divider view, styled from theme attributes. Each picker's adapter formats numbers as two digits
 * and, on a selection change, stores the new hour or minute and reports both to the listener.
 * setHour and setMinute store the value and move the matching picker without animation.
 */
package com.seltarix.widget.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.seltarix.widget.R;

import java.util.ArrayList;

public class TimePickerView extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePickerView view, int hour, int minute);
    }

    private OnTimeChangedListener listener;

    /**
     * Start at 0, matching each picker's first item; updated by the adapters and by setHour and
     * setMinute.
     */
    private int hour;
    private int minute;

    private PickerView<Integer> hourPicker;
    private PickerView<Integer> minutePicker;

    public TimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.TimePickerStyle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the styleable with defStyleAttr as the fallback style; the array is recycled once
        // all values are read and must not be used after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView, defStyleAttr, 0);

        // Defaults in pixels: 28dp text and a 2dp divider, rounded to whole pixels.
        float defFontSize = 28 * getResources().getDisplayMetrics().density;
        int dividerWidth = Math.round(2 * getResources().getDisplayMetrics().density);

        int currentBgColor = a.getColor(R.styleable.TimePickerView_currentBgColor, 0xff3f97f6);
        int neighborBgColor = a.getColor(R.styleable.TimePickerView_neighborBgColor, 0xfff1f8ff);
        int currentTextColor = a.getColor(R.styleable.TimePickerView_currentTextColor, 0xffffffff);
        int neighborTextColor = a.getColor(R.styleable.TimePickerView_neighborTextColor, 0xff82bff8);
        float fontSize = a.getDimension(R.styleable.TimePickerView_fontSize, defFontSize);
        int mNeighborSize = a.getInteger(R.styleable.TimePickerView_neighborSize, 1);
        dividerWidth = a.getDimensionPixelSize(R.styleable.TimePickerView_dividerWidth, dividerWidth);
        boolean isEdgeWidthAlpha = a.getBoolean(R.styleable.TimePickerView_isEdgeWidthAlpha, false);

        a.recycle();

        this.setOrientation(HORIZONTAL);

        hourPicker = new PickerView<Integer>(getContext());
        minutePicker = new PickerView<Integer>(getContext());

        // Styled before the lists are set and before the pickers are measured, so onMeasure sizes
        // the rows applyStyle creates.
        hourPicker.applyStyle(currentBgColor, neighborBgColor, currentTextColor, neighborTextColor, fontSize,
                mNeighborSize, isEdgeWidthAlpha);
        minutePicker.applyStyle(currentBgColor, neighborBgColor, currentTextColor, neighborTextColor, fontSize,
                mNeighborSize, isEdgeWidthAlpha);

        // Values run from 0, so each value equals its list index.
        ArrayList<Integer> hours = new ArrayList<Integer>();
        ArrayList<Integer> minutes = new ArrayList<Integer>();
        for (int i = 0; i < 24; i++) {
            hours.add(i);
        }

        for (int i = 0; i < 60; i++) {
            minutes.add(i);
        }

        hourPicker.setPickerAdapter(new PickerAdapter<Integer>() {
            @Override
            public void onItemSelected(Integer item) {
                onHourSelected(item);
            }

            @Override
            public String formatItem(Integer item) {
                return formatNumber(item);
            }

            public String formatNumber(Integer n) {
                // Zero-pads to two digits, so 7 shows as 07.
                return String.format("%02d", n);
            }

            // Called only when the picker's current item changes, including from setHour's
            // immediate move once measured.
            public void onHourSelected(Integer hour) {
                TimePickerView.this.hour = hour;
                notifyTimeChanged();
            }
        });
        minutePicker.setPickerAdapter(new PickerAdapter<Integer>() {
            @Override
            public void onItemSelected(Integer item) {
                onMinuteSelected(item);
            }

            @Override
            public String formatItem(Integer item) {
                return formatNumber(item);
            }

            public String formatNumber(Integer n) {
                return String.format("%02d", n);
            }

            public void onMinuteSelected(Integer minute) {
                TimePickerView.this.minute = minute;
                notifyTimeChanged();
            }
        });


        // Both pickers take weight 1 of the sum 2; the divider keeps its fixed width.
        this.setWeightSum(2);
        // The List overload starts each picker at its first item, 0, without notifying.
        hourPicker.setList(hours);
        minutePicker.setList(minutes);

        LayoutParams lp1 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp1.weight = 1;
        this.addView(hourPicker, lp1);

        LayoutParams lp2 = new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
        this.addView(new View(context), lp2);

        LayoutParams lp3 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp3.weight = 1;
        this.addView(minutePicker, lp3);
    }

    private void notifyTimeChanged() {
        if (listener != null)
            listener.onTimeChanged(this, hour, minute);
    }

    /**
     * The int is boxed and found by equality in 0..23. Once measured, the immediate move fires
     * onHourSelected if the item changes, notifying the listener; before measurement the selection
     * is queued and applied silently.
     */
    public void setHour(int hour) {
        this.hour = hour;
        hourPicker.selectItem(hour, false);
    }

    public void setMinute(int minute) {
        this.minute = minute;
        minutePicker.selectItem(minute, false);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
