package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;

/**
 * The action button of a store item: it names what a click does with its goods (apply when owned,
 * the price when sold through billing, the coin price or "free" otherwise), reports that click to
 * its listener, and fills with the download progress.
 */
public class ProgressButton extends LocaleTextView implements View.OnClickListener {
    private Goods goods;
    private ProgressActionListener listener;
    private Drawable mProgressDrawable = new ColorDrawable(0xFF14D6BD);
    private Drawable mProgressDrawableBg = new ColorDrawable(0xFF9B9B9B);
    private float progress = -1;

    /** The clicks of the button; each defaults to nothing. */
    public abstract static class ProgressActionListener {
        /** Clicked on goods sold through billing and not owned yet. */
        public void onBuy(View view) {
        }

        /** Clicked on goods owned: apply them. */
        public void onUpdate(Goods goods) {
        }

        /** Clicked on free or coin goods not owned yet: download them. */
        public void onAction(View view, Goods goods) {
        }
    }

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
        resetProgress();
    }

    public void setOnActionListener(ProgressActionListener listener) {
        this.listener = listener;
    }

    public void setmProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        invalidate();
    }

    public void setmProgressDrawableBg(Drawable drawable) {
        mProgressDrawableBg = drawable;
        invalidate();
    }

    @Override
    public void onClick(View view) {
        if (listener == null || goods == null || progress >= 0) {
            return;
        }
        if (goods.isBuy) {
            listener.onUpdate(goods);
        } else if (goods.needPurchaseByGp()) {
            listener.onBuy(view);
        } else {
            listener.onAction(view, goods);
        }
    }

    /** progress runs from 0 to 1; the button shows it until it is reset or completed. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        setText((int) (this.progress * 100) + "%");
        invalidate();
    }

    public void startProgress() {
        setProgress(0);
    }

    public void showWaiting() {
        setProgress(0);
    }

    public void showDownloading() {
        setProgress(Math.max(progress, 0));
    }

    public void showProcessing() {
        setProgress(1);
    }

    /** The download is done: the goods are owned and the button offers to apply them. */
    public void complete() {
        if (goods != null) {
            goods.isBuy = true;
        }
        resetProgress();
    }

    public void showCompleted() {
        complete();
    }

    public void showFinished() {
        complete();
    }

    public void showFailed() {
        resetProgress();
    }

    /** Back to the goods' label, without progress. */
    public void resetProgress() {
        progress = -1;
        LocaleManager locale = LocaleManager.getInstance();
        if (goods == null) {
            setText("");
        } else if (goods.isBuy) {
            setText(locale.getString(R.string.store_apply));
        } else if (goods.needPurchaseByGp()) {
            setText(goods.priceCurrency);
        } else if (goods.coin > 0) {
            setText(String.valueOf(goods.coin));
        } else {
            setText(locale.getString(R.string.store_free));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            mProgressDrawableBg.setBounds(0, 0, getWidth(), getHeight());
            mProgressDrawableBg.draw(canvas);
            mProgressDrawable.setBounds(0, 0, (int) (getWidth() * progress), getHeight());
            mProgressDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
