package com.qihoo.mm.camera.ui.settings;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;

/**
 * The settings row that picks the picture quality: high, middle or low.
 */
public class SettingPicSelectView extends LinearLayout {
    public interface OnSelectListener {
        void onSelect(CameraPicQuality picQuality);
    }

    private final RadioGroup group;
    private OnSelectListener listener;
    private boolean silent;

    public SettingPicSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.setting_pic_select, this);
        group = (RadioGroup) findViewById(R.id.pic_quality_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (listener != null && !silent && checkedId != View.NO_ID) {
                    listener.onSelect(typeOf(checkedId));
                }
            }
        });
    }

    private static CameraPicQuality typeOf(int id) {
        return id == R.id.pic_quality_low ? CameraPicQuality.LOW
                : id == R.id.pic_quality_middle ? CameraPicQuality.MIDDLE : CameraPicQuality.HIGH;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the quality as chosen without telling the listener. */
    public void setCheckType(CameraPicQuality quality) {
        silent = true;
        group.check(quality == CameraPicQuality.LOW ? R.id.pic_quality_low
                : quality == CameraPicQuality.MIDDLE ? R.id.pic_quality_middle : R.id.pic_quality_high);
        silent = false;
    }
}
