package com.prirara.lib.cloudab;

/**
 * One A/B test the cloud config runs, and a dot (event) it reports on.
 */
public class AbTestEntry {
    public String testId;
    public String function;
    public String dotId;

    @Override
    public String toString() {
        return "AbTestEntry{testId=" + testId + ", function=" + function + ", dotId=" + dotId + "}";
    }
}
