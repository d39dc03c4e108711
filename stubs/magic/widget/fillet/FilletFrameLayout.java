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

    /** Rounded background going from beginColor to endColor, top to bottom, or left to right. */
    public void setFilletBackground(int beginColor, int endColor, float radius, boolean horizontal) {
        GradientDrawable drawable = new GradientDrawable(horizontal ? GradientDrawable.Orientation.LEFT_RIGHT
                : GradientDrawable.Orientation.TOP_BOTTOM, new int[]{beginColor, endColor});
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
