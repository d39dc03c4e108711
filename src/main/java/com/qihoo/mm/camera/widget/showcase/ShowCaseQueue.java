package com.qihoo.mm.camera.widget.showcase;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows guides one after another: the next one appears when the current one is dismissed, and
 * the listener is told after the last. Skipping a guide (back) ends the queue without completing.
 */
public class ShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private ShowCaseQueueListener completeListener;

    public ShowCaseQueue add(FancyShowCaseView view) {
        queue.add(view);
        return this;
    }

    public void setOnCompleteListener(ShowCaseQueueListener listener) {
        completeListener = listener;
    }

    public void show() {
        final FancyShowCaseView next = queue.poll();
        if (next == null) {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            return;
        }
        next.setQueueListener(new FancyShowCaseView.DismissListener() {
            @Override
            public void onDismiss(String id) {
                show();
            }

            @Override
            public void onSkipped(String id) {
                queue.clear();
            }
        });
        next.show();
    }
}
