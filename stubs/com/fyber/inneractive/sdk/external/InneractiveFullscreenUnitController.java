// Stand-in for the Fyber (Inneractive) SDK: only the members this app calls; no network ad is requested or shown.
package com.fyber.inneractive.sdk.external;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController {
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();
    private InneractiveFullscreenAdEventsListener listener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }
}
