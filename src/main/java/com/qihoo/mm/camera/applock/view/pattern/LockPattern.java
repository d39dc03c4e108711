/*
 * Declares the two modes a lock pattern window can run in: login or setting.
 */
package com.qihoo.mm.camera.applock.view.pattern;

public class LockPattern {
    public enum LockWindowMode {
        LOGIN, SETTING
    }
}
