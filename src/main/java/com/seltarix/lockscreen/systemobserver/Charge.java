package com.seltarix.lockscreen.systemobserver;

/**
 * charging status
 *
 */
public class Charge implements Cloneable {

    /**
     * Null when the plug is neither USB nor AC, such as unplugged or another plug type.
     */
    private ChargingType chargingType;
    private boolean charging;
    /**
     * Fraction of full charge from 0 to 1 as set by SystemStatus, e.g. 0.45 for 45 of 100.
     */
    private float level;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so both clone() and copy() give the same result.
        return copy();
    }

    /**
     * charge from USB or AC
     */
    public enum ChargingType {
        USB, AC,
    }

    /**
     * set charging type
     *
     * @param chargingType
     */
    public void setChargingType(ChargingType chargingType) {
        this.chargingType = chargingType;
    }

    /**
     * @return true, if charge status is charging
     */
    public boolean isCharging() {
        return charging;
    }

    /**
     * set charging status
     *
     * @param charging
     */
    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    /**
     * @return battery level rate
     */
    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void updateLevel(float newLevel) {
        this.level = newLevel;
    }

    /**
     *
     * @return a charge's copy
     */
    protected Charge copy() {
        Charge copyCharge;
        try {
            // A field-by-field copy is enough because all fields are primitives or enum values.
            copyCharge = (Charge) super.clone();

        } catch (CloneNotSupportedException e) {
            // Charge implements Cloneable, so this branch is not expected to run; callers would
            // get null.
            copyCharge = null;
        }
        return copyCharge;
    }
}
