/*
 * Counts seconds upward by running Android's countdown timer in one-second steps and turning the
 * milliseconds left into an elapsed count added to a starting value. Subclasses receive each count
 * through onDisplayTick.
 */
package com.bb.corelib.util;

import android.os.CountDownTimer;

public abstract class CountUpTimer extends CountDownTimer {
    private static final long INTERVAL_MS = 1000;
    private long duration = Long.MAX_VALUE / 1000;
    private long start;

    public CountUpTimer(long start, long duration) {
        super(duration * 1000, INTERVAL_MS);
        // Stored one higher than the argument. For example, start 0 and duration 10 give a
        // countdown of 10000 ms and a stored value of 11, so a tick with 9000 ms left shows 0 +
        // (11 - 9) = 2.
        this.duration = duration + 1;
        this.start = start;
    }

    public CountUpTimer(long start) {
        // With no duration given, the largest value whose millisecond form still fits in a long is
        // used, so the timer effectively never finishes.
        this(start, Long.MAX_VALUE / 1000);
    }

    @Override
    public void onTick(long msUntilFinished) {
        long second = start + 1;
        // The start + 1 fallback applies only when the stored value is not positive, which needs a
        // duration argument of -1 or less.
        if (duration > 0) {
            second = start + (int) (duration - msUntilFinished / 1000);
        }
        onDisplayTick(second);
    }

    public abstract void onDisplayTick(long second);
}
