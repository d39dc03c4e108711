/*
 * A horizontal gallery action bar that inflates its own layout into itself. It forwards taps on
 * the close button and on the title area to one listener, passing the tapped view's id so the
 * listener can tell them apart. Callers set the title text and the drop-down icon image, and the
 * icon itself gets no click listener here.
 */
package com.qihoo.mm.camera.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

public class GalleryActionBar extends LinearLayout implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView dropDownIcon;
    private LocaleTextView titleView;
    private LinearLayout titleLayout;
    private OnActionBarClickListener actionBarClickListener;

    /**
     * Every constructor inflates the same layout, so the bar works whether it is created in code
     * or from XML.
     */
    public GalleryActionBar(Context context) {
        super(context);
        initViews(context);
    }

    public GalleryActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GalleryActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public interface OnActionBarClickListener {
        public void onActionBarClick(View v, int resid);
    }

    public void setOnActionBarClickListener( OnActionBarClickListener listener) {
        actionBarClickListener = listener;
    }

    private void initViews(Context context) {
        // The layout is attached under this bar, which lets the findViewById calls below reach its
        // children.
        LayoutInflater.from(context).inflate(R.layout.gallery_actionbar_layout, this);
        closeButton = (ImageView) findViewById(R.id.gallery_close);
        dropDownIcon = (ImageView) findViewById(R.id.drop_down);
        titleLayout = (LinearLayout) findViewById(R.id.title_linear);
        titleView = (LocaleTextView) findViewById(R.id.title_name);
        closeButton.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a drawable resource id for the drop-down icon.
     */
    public void setImgState(int resId) {
        dropDownIcon.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // resid carries the tapped view's id, either R.id.gallery_close or R.id.title_linear. Taps
        // made before a listener is set are dropped.
        int id = v.getId();
        if (actionBarClickListener != null) {
            actionBarClickListener.onActionBarClick(v, id);
        }
    }
}
