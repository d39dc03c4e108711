/*
 * An action bar for multi-select mode with a close button, a share button, a delete button and a
 * label showing how many items are checked. Every button click goes to one OnItemCheckListener
 * together with the clicked view's id, so the listener tells the three buttons apart by id. The
 * count text is built from a localized format string.
 */
package com.qihoo.mm.camera.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class MoreSelectActionbar extends LinearLayout implements View.OnClickListener {

    public MoreSelectActionbar(Context context) {
        super(context);
        initViews(context);
    }

    public MoreSelectActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MoreSelectActionbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * All three constructors call this. The layout is inflated into this view itself, so the
     * findViewById calls below find its children.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.more_select_actionbar, this);
        closeButton = (FrameLayout) findViewById(R.id.select_close);
        checkNumText = (LocaleTextView) findViewById(R.id.check_num);
        shareButton = (FrameLayout) findViewById(R.id.select_share);
        deleteButton = (FrameLayout) findViewById(R.id.select_delete);
        localeManager = LocaleManager.getInstance();
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 点击选择时修改标题相册数量
     *
     * @param checkCount
     */
    public void setcheckPhotosNum(int checkCount) {
        // The count is passed as the format argument of the localized select_photos string.
        String checkPhotosNum = localeManager.getString(R.string.select_photos, checkCount);
        checkNumText.setText(checkPhotosNum);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setonSelectActionBarClick(OnItemCheckListener onSelectActionBarClick) {
        this.actionListener = onSelectActionBarClick;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (actionListener != null) {
            actionListener.onItemCheck(v, v.getId());
        }
    }

    OnItemCheckListener actionListener;
    private LocaleManager localeManager;
    LocaleTextView checkNumText;
    FrameLayout closeButton;
    FrameLayout deleteButton;
    FrameLayout shareButton;
}
