// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget.ads;

import android.view.View;

public class AdWidgetHelper {
    private static final AdWidgetHelper INSTANCE = new AdWidgetHelper();

    public static AdWidgetHelper getInstance() {
        return INSTANCE;
    }

    /** Marks the ad view (and so its ad widgets) as showing a live ad or not. */
    public void updateAdView(View adView, boolean active) {
        if (adView != null) {
            adView.setActivated(active);
        }
    }
}
