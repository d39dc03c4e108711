// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import magic.widget.ads.render.AdRenderable;

/** A ImageView whose clicks go to the ad card that renders it. */
public class AdvIconView extends ImageView {
    private AdRenderable renderable;

    public AdvIconView(Context context) {
        super(context);
    }

    public AdvIconView(Context context, AttributeSet attrs) {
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
