package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for ExoPlayer 2.7/2.8's TrackSelection: the track chosen within a group.
 */
public interface TrackSelection {
    /**
     * ExoPlayer's TrackSelection declares many more methods; only these two exist here.
     */
    TrackGroup getTrackGroup();

    int getSelectedIndexInTrackGroup();

    /**
     * Makes adaptive selections in the player; the choices here are fixed, so it is only handed on.
     */
    interface Factory {
    }
}
