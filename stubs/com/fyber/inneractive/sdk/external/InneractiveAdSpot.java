// Stand-in for the Fyber (Inneractive) SDK: only the members this app calls; no network ad is requested or shown.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, String errorCode);
    }

    private InneractiveFullscreenUnitController unitController;
    private RequestListener requestListener;

    public void addUnitController(InneractiveFullscreenUnitController controller) {
        this.unitController = controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }
}
