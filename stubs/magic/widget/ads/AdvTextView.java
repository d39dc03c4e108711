// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import magic.widget.ads.render.AdRenderable;

/** A TextView whose clicks go to the ad card that renders it. */
public class AdvTextView extends TextView {
    private AdRenderable renderable;

    public AdvTextView(Context context) {
        super(context);
    }

    public AdvTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPerformClick(AdRenderable renderable) {
        this.renderable = renderable;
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
