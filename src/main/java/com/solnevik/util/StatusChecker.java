/*
 * Keeps one process-wide timestamp shared by every caller, so a pass for one guarded action also
 * blocks any other guarded action within the interval.
 */
package com.solnevik.util;

import android.os.SystemClock;

/**
 * Guards an action against a quick second tap: canProceed() answers true at most once in
 * MIN_INTERVAL_MS, so a double tap on a row opens its screen once.
 */
public class StatusChecker {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starting at minus the interval lets the first call pass: at elapsedRealtime 0, 0 − (−500) =
     * 500, which is not below 500.
     */
    private static long lastPass = -MIN_INTERVAL_MS;

    public static synchronized boolean canProceed() {
        // elapsedRealtime is monotonic and ignores wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        if (now - lastPass < MIN_INTERVAL_MS) return false;
        lastPass = now;
        return true;
    }
}
