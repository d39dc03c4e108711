package com.meldabex.adv.help.eventbus;

/**
 * Posted on the EventBus when the ads of a placement (mid) are ready to be read, or its wait ended.
 */
public class AdvEvent {
    private final int mid;

    public AdvEvent(int mid) {
        this.mid = mid;
    }

    public int getMid() {
        return mid;
    }
}
