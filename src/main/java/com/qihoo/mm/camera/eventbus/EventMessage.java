package com.qihoo.mm.camera.eventbus;

/**
 * A bus event that is only a type number; subscribers switch on {@link #getType()}.
 */
public class EventMessage {
    private final int type;
    private final boolean flag;

    private EventMessage(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    public static EventMessage obtain(int type) {
        return new EventMessage(type, false);
    }

    /** An event of type 0 carrying a flag. */
    public static EventMessage obtain(boolean flag) {
        return new EventMessage(0, flag);
    }

    public int getType() {
        return type;
    }

    public boolean getFlag() {
        return flag;
    }
}
