// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget.fillet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import magic.widget.ads.render.AdRenderable;

/** A FrameLayout whose clicks go to the ad card that renders it. */
public class FilletFrameLayout extends FrameLayout {
    private AdRenderable renderable;

    public FilletFrameLayout(Context context) {
        super(context);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPerformClick(AdRenderable renderable) {
        this.renderable = renderable;
    }

    /** Rounded background: filled with beginColor when fill is set, edged with endColor. */
    public void setFilletBackground(int beginColor, int endColor, float radius, boolean fill) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill ? beginColor : 0);
        drawable.setStroke(Math.round(getResources().getDisplayMetrics().density), endColor);
        drawable.setCornerRadius(radius);
        setBackground(drawable);
    }

    @Override
    public boolean performClick() {
        if (renderable != null) {
            renderable.performClick(this, true);
            return true;
        }
        return super.performClick();
    }
}
