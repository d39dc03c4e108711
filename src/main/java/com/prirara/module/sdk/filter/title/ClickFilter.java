package com.prirara.module.sdk.filter.title;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Titles of ads the user complained about are not shown again.
 */
public class ClickFilter {
    private static final Set<String> BLOCKED = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isBlocked(Context context, String title) {
        return title != null && BLOCKED.contains(title);
    }

    public static void block(String title) {
        if (title != null) {
            BLOCKED.add(title);
        }
    }
}
