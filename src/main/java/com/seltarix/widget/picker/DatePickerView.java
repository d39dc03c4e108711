/*
 * Shows year, month and day pickers side by side, each under a tag label, in equal-width columns
 * separated by fixed-width spacer views. The constructor reads styled attributes and fills the
 * year list with the current year and the 120 years before it. It also fills the months 1 to 12
 * and the days of the current month, then selects today. Each picker's adapter stores its value in
 * year, month or day. Year and month changes also swap in the day list for the new month length,
 * and every selection reports the full date to the listener.
 */
package com.seltarix.widget.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.widget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerView extends LinearLayout {
    private PickerView<Integer> yearPicker;
    private PickerView<Integer> monthPicker;
    private PickerView<Integer> dayPicker;
    private TextView yearTag;
    private TextView monthTag;
    private TextView dayTag;
    private CircularList<Integer> dayList;

    private int tagHeight;
    private float tagTextSize;
    private int tagTextColor;
    private int tagBgColor;

    /**
     * Current selection; month runs from 1 to 12, not Calendar's 0-based value.
     */
    private int year, month, day;

    /**
     * Shared day lists for months of 28 to 31 days, built once. updateDayList compares them by
     * identity.
     */
    private static CircularList<Integer> days28;
    private static CircularList<Integer> days29;
    private static CircularList<Integer> days30;
    private static CircularList<Integer> days31;
    private OnDateChangedListener listener;

    static {
        List<Integer> list28 = new ArrayList<Integer>();
        List<Integer> list29 = new ArrayList<Integer>();
        List<Integer> list30 = new ArrayList<Integer>();
        List<Integer> list31 = new ArrayList<Integer>();
        int items = 31;
        // For i = 29 the switch enters at case 29 and adds to list29, list30 and list31. For i = 5
        // the default adds to all four lists, so list28 ends with 28 entries and list31 with 31.
        for (int i = 1; i <= items; i++) {
            switch (i){
                // Falls through: day i belongs to every month with at least i days
                case 28:
                    list28.add(i);
                case 29:
                    list29.add(i);
                case 30:
                    list30.add(i);
                case 31:
                    list31.add(i);
                    break;
                default:
                    list28.add(i);
                    list29.add(i);
                    list30.add(i);
                    list31.add(i);
            }
        }
        days28 = CircularList.of(list28);
        days29 = CircularList.of(list29);
        days30 = CircularList.of(list30);
        days31 = CircularList.of(list31);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePickerView,
                defStyleAttr, 0);
        // Defaults are given in dp and scaled by density: at density 3, the 36dp tag height
        // becomes 108 pixels.
        final float dp = getResources().getDisplayMetrics().density;
        final int _36 = Math.round(36 * dp);
        tagHeight = a.getDimensionPixelSize(R.styleable.DatePickerView_d_tagHeight, _36);
        tagTextSize = a.getDimension(R.styleable.DatePickerView_d_tagTextSize, 24 * dp);
        tagTextColor = a.getColor(R.styleable.DatePickerView_d_tagTextColor, 0xFFffffff);
        tagBgColor = a.getColor(R.styleable.DatePickerView_d_tagBgColor, 0xFF9c76e4);
        final int currentBgColor = a.getColor(R.styleable.DatePickerView_d_currentBgColor, 0xFFc4a7fb);
        final int neighborBgColor = a.getColor(R.styleable.DatePickerView_d_neighborBgColor, 0xFFcfbaf8);
        final int currentTextColor = a.getColor(R.styleable.DatePickerView_d_currentTextColor, 0xFFf8e71c);
        final int neighborTextColor = a.getColor(R.styleable.DatePickerView_d_neighborTextColor, 0xFF804fdd);
        final float currentFontSize = a.getDimension(R.styleable.DatePickerView_d_itemFontSize, 24 * dp);
        final int dividerWidth = a.getDimensionPixelSize(R.styleable.DatePickerView_d_dividerWidth, Math.round(8 * dp));
        final int neighborSize = a.getInteger(R.styleable.DatePickerView_d_neighborSize, 1);
        final boolean isEdgeWidthAlpha = a.getBoolean(R.styleable.DatePickerView_d_isEdgeWidthAlpha, false);
        a.recycle();

        yearPicker = new PickerView<Integer>(getContext());
        yearPicker.applyStyle(currentBgColor, neighborBgColor, currentTextColor, neighborTextColor, currentFontSize, neighborSize, isEdgeWidthAlpha);
        final List<Integer> years = new ArrayList<Integer>();

        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        final int items = 120;
        // The range is inclusive, so the list holds 121 years ending at the current one.
        for (int i = curYear - items; i <= curYear; i++) {
            years.add(i);
        }
        year = curYear;
        yearPicker.setList(years);
        yearPicker.selectItem(year, false);

        // The three weighted columns share the width, while spacer views keep their fixed
        // dividerWidth.
        setWeightSum(3);

        final LinearLayout yearLayout = new LinearLayout(getContext());
        yearLayout.setOrientation(VERTICAL);

        yearTag = new TextView(getContext());
        yearTag.setGravity(Gravity.CENTER);
        yearTag.setText("Year");
        yearTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        yearTag.setTextColor(tagTextColor);
        yearTag.setBackgroundColor(tagBgColor);

        yearLayout.addView(yearTag, new LayoutParams(LayoutParams.MATCH_PARENT, tagHeight));
        yearLayout.addView(yearPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        addView(yearLayout, layoutParams);

        // Spacer between the year and month columns.
        addView(new View(context), new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT));

        monthPicker = new PickerView<Integer>(getContext());
        monthPicker.applyStyle(currentBgColor, neighborBgColor, currentTextColor, neighborTextColor, currentFontSize, neighborSize, isEdgeWidthAlpha);
        final List<Integer> months = new ArrayList<Integer>();

        for (int i = 1; i <= 12; i++) {
            months.add(i);
        }

        monthPicker.setList(months);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 list.
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        monthPicker.selectItem(month, false);

        setWeightSum(3);

        LinearLayout monthLayout = new LinearLayout(getContext());
        monthLayout.setOrientation(VERTICAL);

        monthTag = new TextView(getContext());
        monthTag.setGravity(Gravity.CENTER);
        monthTag.setText("Month");
        monthTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        monthTag.setTextColor(tagTextColor);
        monthTag.setBackgroundColor(tagBgColor);

        monthLayout.addView(monthTag, new LayoutParams(LayoutParams.MATCH_PARENT, tagHeight));
        monthLayout.addView(monthPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams floatLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        floatLayoutParams.weight = 1;
        addView(monthLayout, floatLayoutParams);

        addView(new View(context), new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT));


        dayPicker = new PickerView<Integer>(getContext());
        dayPicker.applyStyle(currentBgColor, neighborBgColor, currentTextColor, neighborTextColor, currentFontSize, neighborSize, isEdgeWidthAlpha);
        // Relies on year and month already being set above, since getDaysOfMonth reads both.
        dayList = getDayList();
        dayPicker.setList(dayList);
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        dayPicker.selectItem(day, false);

        setWeightSum(3);

        LinearLayout dayLayout = new LinearLayout(getContext());
        dayLayout.setOrientation(VERTICAL);

        dayTag = new TextView(getContext());
        dayTag.setGravity(Gravity.CENTER);
        dayTag.setText("day");
        dayTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        dayTag.setTextColor(tagTextColor);
        dayTag.setBackgroundColor(tagBgColor);

        dayLayout.addView(dayTag, new LayoutParams(LayoutParams.MATCH_PARENT, tagHeight));
        dayLayout.addView(dayPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        floatLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        floatLayoutParams.weight = 1;
        addView(dayLayout, floatLayoutParams);

        // A day selection updates the day field and reports the date. The day list is left alone,
        // since the month length does not depend on the day.
        dayPicker.setPickerAdapter(new PickerAdapter<Integer>() {
            @Override
            public void onItemSelected(Integer integer) {
                select(integer);
            }

            @Override
            public String formatItem(Integer integer) {
                return format(integer);
            }

            public String format(Integer day) {
                return String.valueOf(day);
            }

            public void select(Integer day) {
                DatePickerView.this.day = day;
                notifyDateChanged();
            }
        });
        yearPicker.setPickerAdapter(new PickerAdapter<Integer>() {
            @Override
            public void onItemSelected(Integer integer) {
                select(integer);
            }

            @Override
            public String formatItem(Integer integer) {
                return format(integer);
            }

            public String format(Integer year) {
                return String.valueOf(year);
            }

            // Year changes matter for February: 2023 gives 28 days and 2024 gives 29.
            public void select(Integer year) {
                DatePickerView.this.year = year;
                updateDayList();
                notifyDateChanged();
            }
        });
        monthPicker.setPickerAdapter(new PickerAdapter<Integer>() {
            @Override
            public void onItemSelected(Integer integer) {
                select(integer);
            }

            @Override
            public String formatItem(Integer integer) {
                return format(integer);
            }

            public String format(Integer month) {
                return String.valueOf(month);
            }

            // Switching month may change the month length and so the day list.
            public void select(Integer month) {
                DatePickerView.this.month = month;
                updateDayList();
                notifyDateChanged();
            }
        });
    }


    /**
     * Replaces the default column labels Year, Month and day.
     */
    public void setTags(String year, String month, String day) {
        yearTag.setText(year);
        monthTag.setText(month);
        dayTag.setText(day);
    }

    /**
     * Day 1 is set first so a lenient Calendar does not roll over. Keeping the 31st while
     * switching to February would normalize into March and report 31 days.
     */
    private int getDaysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Maps the current month length to one of the shared lists; for example, April gives 30 and
     * days30. The same instance is returned for every month of that length.
     */
    public CircularList<Integer> getDayList() {
        CircularList<Integer> daysL = null;
        switch (getDaysOfMonth()) {
            case 28:
                daysL = days28;
                break;
            case 29:
                daysL = days29;
                break;
            case 30:
                daysL = days30;
                break;
            case 31:
                daysL = days31;
                break;
        }
        return daysL;
    }

    /**
     * Compares lists by identity, which works because they are shared. Going from January to March
     * keeps days31 and leaves the picker alone, while January to April installs days30.
     */
    private void updateDayList() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        CircularList<Integer> newDayL = getDayList();
        if (dayList != newDayL) {
            dayList = newDayL;
            dayPicker.setList(dayList);
        }
    }

    /**
     * Reports the current year, the 1-based month and the day, and does nothing when no listener
     * is set.
     */
    private void notifyDateChanged() {
        if (listener != null) {
            listener.onDateChanged(this, year, month, day);
        }
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * monthOfYear arrives 1-based, from 1 to 12.
     */
    public interface OnDateChangedListener {
        public void onDateChanged(DatePickerView view, int year, int monthOfYear, int dayOfMonth);
    }
}
