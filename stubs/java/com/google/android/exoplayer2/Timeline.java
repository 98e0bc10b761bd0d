/* Stand-in for ExoPlayer 2.9's Timeline: empty, or one period that starts its window. */
package com.google.android.exoplayer2;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline(true);
    public static final Timeline SINGLE_PERIOD = new Timeline(false);

    private final boolean empty;

    private Timeline(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Ignores the index and always sets position 0, unlike ExoPlayer's per-period lookup.
     */
    public Period getPeriod(int periodIndex, Period period) {
        period.positionInWindowMs = 0;
        return period;
    }

    public static final class Period {
        long positionInWindowMs;

        public long getPositionInWindowMs() {
            return positionInWindowMs;
        }
    }
}
