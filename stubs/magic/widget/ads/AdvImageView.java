// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget.ads;

import android.content.Context;
import android.util.AttributeSet;

import magic.widget.AdvIconView;

/** The ad card's main image. */
public class AdvImageView extends AdvIconView {
    public AdvImageView(Context context) {
        super(context);
    }

    public AdvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
