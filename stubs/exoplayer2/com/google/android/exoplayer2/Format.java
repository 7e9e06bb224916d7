package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7/2.8's Format: a track's language and selection flags.
 */
public final class Format {
    public final String language;
    public final int selectionFlags;

    /**
     * ExoPlayer's Format holds many more fields and is built by its static factory methods.
     */
    public Format(String language, int selectionFlags) {
        this.language = language;
        this.selectionFlags = selectionFlags;
    }
}
