/*
 * Gives every implementer a shared log tag, the simple name of AdsLogTags.
 */
package com.prirara.module.inset;

import com.prirara.module.ads.AdsLogTags;

public interface InsetContract extends AdsLogTags {
    final static String logTag = AdsLogTags.class.getSimpleName();
}
