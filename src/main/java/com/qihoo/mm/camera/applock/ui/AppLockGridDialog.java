/*
 * A dialog that shows an optional title, icon and message above a grid of icons, with a bar of
 * buttons below. The constructor inflates the layout and sizes the container to the screen width
 * less 40dp. Callers then fill the dialog through the setters, and setGridItems hands each string
 * to an adapter that loads one icon per cell. Title and icon visibility depend on each other, so
 * the order of setDialogTitle and setDialogIcon calls changes what ends up hidden.
 */
package com.qihoo.mm.camera.applock.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.adapter.BaseArrayAdapter;
import com.qihoo.mm.camera.adapter.ViewFinder;
import com.qihoo.mm.camera.applock.other.icon.AppIconLoader;
import com.qihoo.mm.camera.dialog.DialogButtons;
import com.qihoo.mm.camera.dialog.TitleMessageDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class AppLockGridDialog extends Dialog implements TitleMessageDialog {

    private TextView titleView;
    private final LocaleManager localeManager = LocaleManager.getInstance();
    private Context dialogContext = null;
    private DialogButtons buttonsBar = null;
    private TextView messageView = null;
    private ImageView iconView = null;

    private GridView gridView = null;
    private AppIconAdapter adapter = null;
    private View containerView;

    public AppLockGridDialog(final Context context) {
        super(context, R.style.App_Dialog);
        dialogContext = context;
        // The layout must be set before initViews, because every findViewById there searches it.
        setContentView(R.layout.applock_dialog_layout_gridview);

        initViews();
    }

    private void initViews() {
        containerView = findViewById(R.id.dialog_view_container);
        buttonsBar = (DialogButtons) findViewById(R.id.btns_bar);
        titleView = (TextView) findViewById(R.id.dialog_title_textview);
        messageView = (TextView) findViewById(R.id.dialog_message_textview);
        iconView = (ImageView) findViewById(R.id.dialog_title_iconview);
        gridView = (GridView) findViewById(R.id.grid_view);

        // The cast assumes the container sits in a FrameLayout; on a 360dp screen it becomes 320dp
        // wide.
        final FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        containerParams.width = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dpToPx(dialogContext, 40f);

        containerView.setLayoutParams(containerParams);
    }

    public void setGridItems(List<String> items) {
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // Estimates icons per row as screen width minus 154dp, divided by 48dp per cell; e.g.
        // 360dp gives 206/48 = 4. Below 202dp of width itemCount is 0, and the next division
        // throws ArithmeticException.
        int itemCount = (screenWidth - ScreenUtil.dpToPx(dialogContext, 154f)) / ScreenUtil.dpToPx(dialogContext, 48f);

        // Integer division counts full rows: with 4 per row, 16 items give 4 > 3 and the grid is
        // capped at 136dp, while 15 items give 3 and keep the layout height. A later call never
        // removes the cap.
        if (items.size() / itemCount > 3) {
            final LinearLayout.LayoutParams gridViewParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            gridViewParams.height = ScreenUtil.dpToPx(dialogContext, 136f);
            gridView.setLayoutParams(gridViewParams);
        }

        gridView.setVisibility(View.VISIBLE);
        adapter = new AppIconAdapter(dialogContext, items);
        gridView.setAdapter(adapter);
    }

    @Override
    public void setButtonText(int... resId) {
        // The button setters pass their arguments on to DialogButtons unchanged and in the order
        // given.
        buttonsBar.setButtonText(resId);
    }

    @Override
    public void setButtonOnClickListener(View.OnClickListener... listeners) {
        this.buttonsBar.setButtonOnClickListener(listeners);
    }

    @Override
    public void setButtonText(CharSequence... text) {
        this.buttonsBar.setButtonText(text);
    }

    @Override
    public void setButtonTextColor(int... textColorId) {
        this.buttonsBar.setButtonTextColor(textColorId);
    }

    @Override
    public void setDialogTitle(CharSequence pTitle) {
        // An empty title hides the title view only while the icon is already gone; with the icon
        // showing, the title stays visible with empty text.
        if (TextUtils.isEmpty(pTitle)
                && iconView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(pTitle);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setDialogTitle(int pResId) {
        // Resolves the text through LocaleManager rather than through the context's resources.
        setDialogTitle(localeManager.getString(pResId));
    }

    @Override
    public void setDialogMessage(CharSequence pMessage) {
        if (TextUtils.isEmpty(pMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(pMessage);
        }
    }

    @Override
    public void setDialogMessage(int pResId) {
        setDialogMessage(localeManager.getString(pResId));
    }

    public void setDialogIcon(int pResId) {
        setDialogIcon(getContext().getResources().getDrawable(pResId));
    }

    public void setDialogIcon(Drawable pResId) {
        // Mirrors setDialogTitle: a null drawable hides the icon only when the title is already
        // gone; otherwise the view stays visible with no image.
        if (pResId == null && titleView.getVisibility() == View.GONE) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(pResId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each string in the list to one grid cell, and every cell uses the same item layout.
     */
    private static final class AppIconAdapter extends BaseArrayAdapter<String> {

        public AppIconAdapter(final Context context, final List<String> items) {
            super(context, items);
        }

        @Override
        protected int getItemLayoutId(int position) {
            return R.layout.applock_dialog_item_applock_grid;
        }

        @Override
        protected void bindView(View view, int position, ViewGroup parent) {
            final ImageView imageView = (ImageView) ViewFinder.findCachedView(view, R.id.dialog_item_applock_image);

            // Each cell's string goes to AppIconLoader, with the default app icon as the fallback
            // image.
            AppIconLoader.loadAppIcon(imageView, items.get(position), R.mipmap.app_icon_default);
        }
    }
}
