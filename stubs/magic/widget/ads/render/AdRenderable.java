// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget.ads.render;

import android.view.View;

public interface AdRenderable {
    void performClick(View view, boolean isUser);
}
