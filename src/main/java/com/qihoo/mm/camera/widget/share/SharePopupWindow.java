/*
 * A full-width share sheet shown at the bottom of the anchor's window, holding a close button and
 * a ShareAppListView. The close and app-selection handlers set mActionTaken before dismissing. The
 * dismiss listener reports onDismissed only when that flag is false, so ShareCallback hears about
 * a close, a selection or any other dismissal without a second onDismissed. show() clears the flag
 * for each showing.
 */
package com.qihoo.mm.camera.widget.share;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.share.ShareAppListView;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class SharePopupWindow extends PopupWindow {
    /**
     * Set by the close and share handlers before they dismiss, so the dismiss listener can tell
     * the callback was already handled.
     */
    private boolean                mActionTaken = false;
    private ShareCallback          mShareCallback;
    private int                    mShareDataType = 1;
    private View                   mCloseView;
    private ShareAppListView       mAppListView;
    private MessageHandlerWrapper  mShareHelper = new MessageHandlerWrapper();
    private Runnable               mShowTask   = new Runnable() {
        @Override
        public void run() {
            SharePopupWindow.this.show();
        }
    };

    private View mAnchorView;
    private View mContentView;

    public SharePopupWindow(View anchorView, int shareDataType) {
        this.mAnchorView = anchorView;
        // Stored before initViews, which hands it to the app list.
        this.mShareDataType = shareDataType;
        LayoutInflater inflater = LayoutInflater.from(mAnchorView.getContext());
        mContentView = inflater.inflate(R.layout.edit_share_layout, null);

        setAnimationStyle(R.style.Share);
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(mContentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dpToPx(mAnchorView.getContext(), 168.0F));
        setFocusable(true);

        initViews();
    }

    private void initViews() {
        mCloseView = mContentView.findViewById(R.id.edit_share_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() because the dismiss listener runs as part of it and checks
                // this flag. The callback below then reports the dismissal itself.
                mActionTaken = true;
                if (SharePopupWindow.this.isShowing()) {
                    SharePopupWindow.this.dismiss();
                }
                if (mShareCallback != null) {
                    mShareCallback.onDismissed();
                }
            }
        });
        mAppListView = (ShareAppListView) mContentView.findViewById(R.id.edit_share_app_view);
        mAppListView.setShareDataType(mShareDataType);
        mAppListView.setShareClickListener(new ShareAppListView.OnShareClickListener() {
            @Override
            public void onShareTypeSelected(ShareHelper.ShareType shareType) {
                mActionTaken = true;
                if (SharePopupWindow.this.isShowing()) {
                    SharePopupWindow.this.dismiss();
                }
                if (mShareCallback != null) {
                    mShareCallback.onShareSelected(shareType);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reports only dismissals that the close and share handlers did not already
                // handle.
                if (mShareCallback != null && !mActionTaken) {
                    mShareCallback.onDismissed();
                }
            }
        });
    }

    public void show() {
        mActionTaken = false;
        // Shows the sheet at the bottom of the anchor's window with no offset.
        super.showAtLocation(mAnchorView.getWindowToken(), Gravity.BOTTOM, 0, 0);
    }

    public void setShareCallback(ShareCallback shareCallback) {
        mShareCallback = shareCallback;
    }

    public void release() {
        if (mShareHelper != null) {
            // Clears anything queued on mShareHelper by calling removeCallbacksAndMessages with a
            // null token.
            mShareHelper.removeCallbacksAndMessages(null);
        }
    }

    public interface ShareCallback {
        void onDismissed();

        void onShareSelected(ShareHelper.ShareType shareType);
    }
}
