/*
 * A popup window that shows one of two pre-inflated menus over a collage photo view: an add prompt
 * for an empty slot, or an exchange/mirror/rotate/delete bar for a filled one. Both menus are
 * measured once at construction, and those sizes center the popup over the anchor. Showing a menu
 * records a CollagePhotoView anchor as the target photo and selects it, and any dismissal
 * unselects it. Add and exchange taps pass the target to the listener, delete clears the photo and
 * then notifies the listener, and mirror and rotate act on the photo directly.
 */
package com.qihoo.mm.camera.collage.template.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.qihoo.mm.camera.R;

public class PhotoActionPopup extends PopupWindow implements View.OnClickListener {
    private PhotoPopListener listener;
    private View addPhotoView;
    private View controlView;
    /**
     * Photo the menu acts on; set by the show methods and not cleared on dismissal, so the dismiss
     * listener and later taps use the last CollagePhotoView shown.
     */
    private CollagePhotoView targetPhoto;
    /**
     * Natural menu sizes cached in initViews and used only by the offset calculations.
     */
    private int addWidth;
    private int addHeight;
    private int controlWidth;
    private int controlHeight;

    public PhotoActionPopup(Context context) {
        setAnimationStyle(R.style.Center);
        // Color 0 is fully transparent, so only the inflated menu is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // Touches outside the window dismiss it, which in turn runs the unselect in the dismiss
        // listener.
        setOutsideTouchable(true);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both menus are inflated once here; the show methods swap them in as the content view.
        addPhotoView = inflater.inflate(R.layout.collage_add_photo_pop_window, null);
        controlView = inflater.inflate(R.layout.collage_control_photo_pop_window, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(10);
        }

        ImageButton exChaButton = (ImageButton) controlView.findViewById
                (R.id.collage_pop_window_exchange_photo_button);
        ImageButton mirrorButton = (ImageButton) controlView.findViewById
                (R.id.collage_pop_window_mirror_photo_button);
        ImageButton roteButton = (ImageButton) controlView.findViewById
                (R.id.collage_pop_window_rotate_photo_button);
        ImageButton deleButton = (ImageButton) controlView.findViewById
                (R.id.collage_pop_window_delete_photo_button);

        // The add view is matched in onClick by the id add_content, so a tap on it only acts if
        // that id is on the view given this listener.
        addPhotoView.setOnClickListener(this);
        exChaButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        roteButton.setOnClickListener(this);
        deleButton.setOnClickListener(this);

        FrameLayout.LayoutParams addParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addPhotoView.setLayoutParams(addParams);

        FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        controlView.setLayoutParams(controlParams);

        // Runs on every dismissal, from a button or an outside touch, so the target photo leaves
        // its selected state whenever the menu closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (targetPhoto != null) {
                    targetPhoto.unselect();
                }
            }
        });


        // A size of 0 with UNSPECIFIED mode lets each menu report its natural size before it has
        // ever been shown.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        addPhotoView.measure(spec, spec);
        addWidth = addPhotoView.getMeasuredWidth();
        addHeight = addPhotoView.getMeasuredHeight();

        controlView.measure(spec, spec);
        controlWidth = controlView.getMeasuredWidth();
        controlHeight = controlView.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        // Every branch ends in dismiss(), which unselects the target photo through the dismiss
        // listener.
        switch (v.getId()) {
            case R.id.add_content:
                if (listener != null) {
                    listener.onPhotoSelected(targetPhoto);
                }
                dismiss();
                break;

            // Exchange behaves the same as add: the listener is asked for a new source for the
            // target photo's slot.
            case R.id.collage_pop_window_exchange_photo_button:
                if (listener != null) {
                    listener.onPhotoSelected(targetPhoto);
                }
                dismiss();
                break;

            case R.id.collage_pop_window_delete_photo_button:
                // Both the shown drawable and the placeholder's src are cleared, so the slot reads
                // as empty before the listener resyncs the sources.
                if (targetPhoto != null) {
                    targetPhoto.setImageDrawable(null);
                    if (targetPhoto != null) targetPhoto.getPlaceholder().src = null;
                }
                if (listener != null) {
                    listener.onPhotoDeleted();
                }
                dismiss();
                break;

            case R.id.collage_pop_window_mirror_photo_button:
                if (targetPhoto != null) {
                    targetPhoto.mirror();
                }
                dismiss();
                break;

            case R.id.collage_pop_window_rotate_photo_button:
                if (targetPhoto != null) {
                    targetPhoto.rotate();
                }
                dismiss();
                break;
        }
    }

    public void setPhotoPopListener(PhotoPopListener listener) {
        this.listener = listener;
    }

    /**
     * showAsDropDown starts the popup at the anchor's bottom, so shifting up by half of the anchor
     * height plus half of the menu height centers it. Example: anchor 300 px and menu 100 px give
     * -(300+100)/2 = -200, placing the menu 100 px below the anchor's top.
     */
    private int calcYOffset(View anchor, View popup) {
        if (popup.equals(addPhotoView)) {
            return -(anchor.getHeight() + addHeight) / 2;
        }
        return -(anchor.getHeight() + controlHeight) / 2;
    }

    /**
     * Half the width difference centers the menu horizontally. Example: anchor 300 px and menu 200
     * px give 50; a menu wider than its anchor gives a negative shift.
     */
    private int calcXOffset(View anchor, View popup) {
        if (popup.equals(addPhotoView))
            return (anchor.getWidth() - addWidth) / 2;
        return (anchor.getWidth() - controlWidth) / 2;
    }

    /**
     * The target is reassigned before any showing menu is dismissed, so that dismiss unselects the
     * new target. Selecting it again after showing undoes this. A null anchor does nothing.
     */
    public void showAddPopup(View anchor) {
        if (anchor != null) {
            if (anchor instanceof CollagePhotoView) {
                targetPhoto = (CollagePhotoView) anchor;
            }
            if (isShowing()) {
                dismiss();
            }
            setContentView(addPhotoView);
            showAsDropDown(anchor, calcXOffset(anchor, addPhotoView),
                    calcYOffset(anchor, addPhotoView), Gravity.CENTER);
            if (targetPhoto != null) {
                targetPhoto.select();
            }
        }
    }

    /**
     * Same sequence as showAddPopup, using the control menu and its cached size.
     */
    public void showControlPopup(View anchor) {
        if (anchor != null) {
            if (anchor instanceof CollagePhotoView) {
                targetPhoto = (CollagePhotoView) anchor;
            }
            if (isShowing()) {
                dismiss();
            }
            setContentView(controlView);
            showAsDropDown(anchor, calcXOffset(anchor, controlView),
                    calcYOffset(anchor, controlView), Gravity.CENTER);
            if (targetPhoto != null) {
                targetPhoto.select();
            }
        }
    }

    /**
     * onPhotoSelected receives the target photo, which is null if no CollagePhotoView anchor has
     * been shown yet. onPhotoDeleted fires after the photo and its placeholder src are cleared.
     */
    public interface PhotoPopListener {
        void onPhotoSelected(CollagePhotoView cpv);

        void onPhotoDeleted();
    }
}
