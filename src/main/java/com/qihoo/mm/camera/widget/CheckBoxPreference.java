/*
 * Builds a settings row by inflating one of two layouts into this RelativeLayout and configuring
 * title, summary, divider and a toggle from Preference attributes read by index. A mode attribute
 * picks a switch, a checkbox or neither, and records in useCheckBox which control setChecked, both
 * listener setters and setEnabled then address. The two text views are hidden when no text is
 * given and shown again by setTitle or setSummary.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.support.v7.widget.SwitchCompat;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class CheckBoxPreference extends RelativeLayout {
    private final LocaleTextView titleView;
    private final LocaleTextView summaryView;
    private final LocaleTextView statusView;
    private final ImageView iconView;
    public final SwitchCompat switchView;
    private final CompoundButton checkBox;
    private final View dividerView;

    private boolean useCheckBox;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Preference);
        //根据属性值选取对应的Preference布局
        if (a.getBoolean(3, false)) {
            // Inflating with this as root attaches the layout's views to this row, so the
            // findViewById calls below search them.
            inflate(context, R.layout.preference_checkbox_nopadding, this);
        } else {
            inflate(context, R.layout.preference_checkbox, this);
        }
        iconView = (ImageView) findViewById(R.id.preference_child_icon);
        titleView = (LocaleTextView) findViewById(R.id.preference_child_title);
        summaryView = (LocaleTextView) findViewById(R.id.preference_child_summary);
        statusView = (LocaleTextView) findViewById(R.id.preference_child_status);
        switchView = (SwitchCompat) findViewById(R.id.preference_child_switcher);
        // Cast to CheckBox but held as CompoundButton, since only the shared toggle API is used.
        checkBox = (CheckBox) findViewById(R.id.preference_child_checkbox);
        dividerView = findViewById(R.id.preference_child_divider);
        // Mode 0 hides both controls but leaves useCheckBox false, so later calls still reach the
        // hidden switch; mode 1 and 2 change only the chosen control's visibility; any other value
        // matches no case, leaving the layout's visibilities and useCheckBox false.
        switch (a.getInt(2, 0)) {
            case 0:
                switchView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                useCheckBox = false;
                break;

            case 1:
                switchView.setVisibility(View.VISIBLE);
                useCheckBox = false;
                break;

            case 2:
                checkBox.setVisibility(View.VISIBLE);
                useCheckBox = true;
                break;
        }
        // A resource id is preferred so the localized text view receives the id; literal text is
        // the fallback, and with neither the title is hidden.
        final int titleResId = a.getResourceId(12, 0);
        final CharSequence rawTitle = a.getText(12);
        if (titleResId != 0) {
            titleView.setLocalText(titleResId);
            titleView.setVisibility(View.VISIBLE);
        } else if (rawTitle != null) {
            titleView.setLocalText(rawTitle);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // 0 means unset and keeps the layout's size; getDimension returns pixels, hence
        // COMPLEX_UNIT_PX.
        final float titleTextSize = a.getDimension(13, 0);
        if (titleTextSize != 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // Same resource-id-then-literal order as the title, read from index 11.
        final int summaryResId = a.getResourceId(11, 0);
        final CharSequence rawSummary = a.getText(11);
        if (summaryResId != 0) {
            summaryView.setLocalText(summaryResId);
            summaryView.setVisibility(View.VISIBLE);
        } else if (rawSummary != null) {
            summaryView.setLocalText(rawSummary);
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }

        // The divider is hidden unless the attribute at index 8 is true.
        final boolean drawDivider = a.getBoolean(8, false);
        dividerView.setVisibility(drawDivider ? View.VISIBLE : View.GONE);

        // All attributes are read before recycling; the array must not be used afterwards.
        a.recycle();

        // Runs after super, so it replaces any background set in XML for this row.
        setBackgroundResource(R.drawable.selector_list_item_bg);
    }

    /**
     * Returns its argument unchanged; a CompoundButton whose state actually changes notifies its
     * listener, so this can trigger the installed callback.
     */
    public boolean setChecked(boolean isChecked) {
        if (useCheckBox) {
            checkBox.setChecked(isChecked);
        } else {
            switchView.setChecked(isChecked);
        }
        return isChecked;
    }

    /**
     * The wrapper reports this row's view id so one listener can serve several rows; it is
     * installed on the active control only and replaces any earlier listener there, including one
     * set by the overload below.
     */
    public void setOnCheckedChangeListener(final PreferenceCheckListener listener) {
        if (useCheckBox) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onPreferenceChecked(getId(), buttonView, isChecked);
                    }
                }
            });
        } else {
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onPreferenceChecked(getId(), buttonView, isChecked);
                    }
                }
            });
        }
    }

    /**
     * 禁用时同时禁用开关控件并降低透明度
     */
    @Override
    public void setEnabled(boolean enabled) {
        // A ViewGroup's enabled state does not pass to children, so the active control is disabled
        // explicitly.
        super.setEnabled(enabled);
        if (useCheckBox) {
            checkBox.setEnabled(enabled);
        } else {
            switchView.setEnabled(enabled);
        }
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * 改变title 会自动显示文本控件
     */
    public void setTitle(String title) {
        if (titleView.getVisibility() != VISIBLE) {
            titleView.setVisibility(VISIBLE);
        }
        titleView.setLocalText(title);
    }

    /**
     * 改变summary 会自动显示文本控件
     */
    public void setSummary(int resId) {
        if (summaryView.getVisibility() != VISIBLE) {
            summaryView.setVisibility(VISIBLE);
        }
        // Each call moves the title to bottom gravity; nothing in this class moves it back.
        titleView.setGravity(Gravity.BOTTOM);
        summaryView.setLocalText(resId);
    }

    public void setSummary(String summary) {
        if (summaryView.getVisibility() != VISIBLE) {
            summaryView.setVisibility(VISIBLE);
        }
        titleView.setGravity(Gravity.BOTTOM);
        summaryView.setLocalText(summary);
    }

    /**
     * 改变title 文本颜色
     */
    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * 改变summary 文本颜色
     */
    public void setSummaryColor(int color) {
        summaryView.setTextColor(color);
    }

    /**
     * 直接设置开关控件的勾选监听
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (useCheckBox) {
            checkBox.setOnCheckedChangeListener(listener);
        } else {
            switchView.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * id is this row's getId(), not the toggle's own id.
     */
    public interface PreferenceCheckListener {
        void onPreferenceChecked(int id, CompoundButton buttonView, boolean isChecked);
    }
}
