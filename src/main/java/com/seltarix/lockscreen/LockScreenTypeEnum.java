/*
 * Maps each lock screen display mode to an int code. getEnumByCode maps a code back and returns
 * NONE for an unknown code, so 2 gives FLOAT_VIEW and 5 gives NONE.
 */
package com.seltarix.lockscreen;

/**
 * 锁屏类型:无/activity/悬浮view
 */
public enum LockScreenTypeEnum {
    NONE(-1), ACTIVITY(1), FLOAT_VIEW(2);
    public final int code;

    LockScreenTypeEnum(int code) {
        this.code = code;
    }

    public static LockScreenTypeEnum getEnumByCode(int code) {
        for (LockScreenTypeEnum dataEnum : values()) {
            if (dataEnum.code == code) {
                return dataEnum;
            }
        }
        return NONE;
    }
}
