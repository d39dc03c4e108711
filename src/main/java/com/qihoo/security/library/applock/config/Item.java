package com.qihoo.security.library.applock.config;

/**
 * A package recommended for locking by the country list, with its lock mode.
 */
public class Item {
    String name;
    int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
