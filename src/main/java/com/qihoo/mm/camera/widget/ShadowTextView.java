/*
 * Text view that draws a shadow and, for English, an overlaid copy of its text with a vertical
 * white gradient. The constructor reads the shadow settings and applies them. When layering is on,
 * it also fades this view's own text and creates a second TextView from the same attributes. That
 * overlay is kept in step by forwarding measure, layout, layout params and typeface to it. It is
 * drawn after this view's text in onDraw and gets its gradient text through setLocalText.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo360.mobilesafe.font.FontUtils;

public class ShadowTextView extends LocaleTextView {

    private final boolean enabled;
    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final int shadowColor;
    private TextView textView = null;

    private final boolean useShadowLayer;
    private final TextPaint textPaint;

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowTextView);
        // Styleable indices are 4 for radius, 1 for x offset, 2 for y offset, 0 for colour and 3
        // for the layering flag; dimensions and colour default to 0.
        shadowRadius = typedArray.getDimension(4, 0.f);
        shadowDx = typedArray.getDimension(1, 0.f);
        shadowDy = typedArray.getDimension(2, 0.f);
        shadowColor = typedArray.getColor(0, 0);
        // Layering needs both the flag and LocaleUtils.matchLocale matching the current language
        // against "en".
        useShadowLayer = typedArray.getBoolean(3, false)
                && LocaleUtils.matchLocale(context, LocaleManager.getInstance().getCurrentLanguage(), "en");
        setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // Right and bottom padding equal to the shadow offsets leave room for the shifted shadow.
        setPadding(0, 0, (int) shadowDx, (int) shadowDy);
        typedArray.recycle();

        if (useShadowLayer) {
            // Keeps the RGB of the current text colour but sets alpha to 0x11; for example,
            // 0xFF336699 becomes 0x11336699, so the gradient overlay dominates.
            setTextColor(0x11000000 | (getPaint().getColor() & 0xffffff));
            textView = new TextView(context, attrs);
            textView.setGravity(getGravity());
            // The overlay keeps the same blur and offsets but uses colour 0, so its own shadow is
            // transparent.
            textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0);
        }
        textPaint = this.getPaint();

    }

    @Override
    public void setLocalText(int id) {
        super.setLocalText(id);
        updateShadowText();
    }

    @Override
    public void setLocalText(CharSequence text) {
        super.setLocalText(text);
        updateShadowText();
    }

    private void updateShadowText() {
        if (!useShadowLayer) {
            return;
        }
        // The overlay text is refreshed only here, and only through the two setLocalText
        // overrides; the span covers the whole text.
        SpannableString spannableString = new SpannableString(getText());
        //加上字体渐变效果
        spannableString.setSpan(new GradientSpan(new int[]{0xFFFFFFFF, 0x33FFFFFF}), 0, getText().length(), 0);
        textView.setText(spannableString);
        textView.postInvalidate();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // The null check covers calls made before the overlay exists and views with layering off.
        // The overlay takes FontUtils's typeface rather than tf.
        if (textView != null) {
            textView.setTypeface(FontUtils.getTypeface(getContext()));
        }
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (textView != null) {
            textView.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView != null) {
            textView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (textView != null) {
            // The overlay is laid out with the same bounds this view received.
            textView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textView != null) {
            textView.draw(canvas);
        }
    }

    static class GradientSpan extends CharacterStyle implements UpdateAppearance {
        private final int[] colors;

        public GradientSpan(int[] colors) {
            super();
            this.colors = colors;
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setStyle(Paint.Style.FILL);
            // Vertical gradient from y 0 to textSize times the colour count, with the colours
            // evenly spaced and mirrored past the end. With two colours and 40px text, it runs
            // from 0 to 80 and then reverses.
            Shader shader = new LinearGradient(0, 0, 0, ds.getTextSize() * colors.length, colors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            shader.setLocalMatrix(matrix);
            ds.setShader(shader);
        }
    }

}
