package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7/2.8's C, which Maven Central doesn't serve: the constants that track
 * choice uses.
 */
public final class C {
    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final int SELECTION_FLAG_FORCED = 2;

    /**
     * A renderer's support for one track's format.
     */
    public static final int FORMAT_UNSUPPORTED = 0;
    /**
     * ExoPlayer gives exceeding capabilities as 3 and handled as 4, not 1 and 2.
     */
    public static final int FORMAT_EXCEEDS_CAPABILITIES = 1;
    public static final int FORMAT_HANDLED = 2;

    private C() {
    }
}
