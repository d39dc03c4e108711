package com.qihoo.mm.camera.kt.boost;

/**
 * Notification types, each met when the ratio is at most its maximum
 * and the percentage is at least its minimum.
 */
public enum BoostNotificationType {
    NOTIFY_TOO_LOW_BATTERY_LOW_MEMORY(.4f,75) ,
    NOTIFY_TOO_LOW_MEMORY(1f,75),
    NOTIFY_LOW_MEMORY(1f,65),
    /**
     * NoNeed is met by any ratio up to 1 with a non-negative percent.
     */
    NoNeed(1f,0);

    private final float maxRatio;
    private final int minPercent;

    BoostNotificationType(float ratio, int percent){
        maxRatio = ratio;
        minPercent = percent;
    }

    /**
     * Both bounds are inclusive: ratio .4 with percent 75 meets the first type.
     */
    public final boolean meetConditions(float ratio,int percent){
        if(ratio<=maxRatio && percent>=minPercent)
            return true;
        return false;
    }
}
