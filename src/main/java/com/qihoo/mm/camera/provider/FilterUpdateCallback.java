package com.qihoo.mm.camera.provider;

import java.util.Set;

/**
 * Says how ProviderHelper.update writes a row: whether an existing row may change, whether a missing
 * row may be added, and which keys of an existing row keep their stored values.
 */
public interface FilterUpdateCallback {
    boolean shouldUpdate();

    boolean shouldInsert();

    Set<String> getExcludedKeys();
}
