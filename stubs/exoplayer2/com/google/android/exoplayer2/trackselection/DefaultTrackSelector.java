package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.7/2.8's DefaultTrackSelector, whose API the served versions changed: the
 * parameters, and the text and audio choices that a player asks of it.
 */
public class DefaultTrackSelector {
    private Parameters parameters = new Parameters();

    /**
     * The factory makes adaptive selections in the player; every choice here is fixed.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * True for a handled format, or for one past the renderer's capabilities when that is allowed.
     */
    public static boolean isSupported(int formatSupport, boolean allowExceedsCapabilities) {
        // ExoPlayer first masks formatSupport to its support bits; here the whole value must
        // match.
        return formatSupport == C.FORMAT_HANDLED
                || (allowExceedsCapabilities && formatSupport == C.FORMAT_EXCEEDS_CAPABILITIES);
    }

    /**
     * The first supported track in the preferred text language; null when none is preferred or found.
     */
    protected TrackSelection selectTextTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params) {
        // ExoPlayer also picks a default or forced text track without a preferred language; flags
        // are ignored here.
        return params.preferredTextLanguage == null ? null : selectFirst(groups, formatSupport, params, params.preferredTextLanguage);
    }

    /**
     * The default choice: the first supported track, or null.
     */
    protected TrackSelection selectAudioTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params,
                                              TrackSelection.Factory adaptiveTrackSelectionFactory) {
        // ExoPlayer ranks audio by preferred language and default flag and may select adaptively;
        // both are ignored here.
        return selectFirst(groups, formatSupport, params, null);
    }

    private static TrackSelection selectFirst(TrackGroupArray groups, int[][] formatSupport, Parameters params, String language) {
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (isSupported(formatSupport[groupIndex][trackIndex], params.exceedRendererCapabilitiesIfNecessary)
                        && (language == null || language.equals(group.getFormat(trackIndex).language))) {
                    return new FixedTrackSelection(group, trackIndex);
                }
            }
        }
        return null;
    }

    public static final class Parameters {
        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;
        public final boolean exceedRendererCapabilitiesIfNecessary;

        /**
         * No preferred languages; tracks past the renderer's capabilities are allowed.
         */
        public Parameters() {
            this(null, null, true);
        }

        public Parameters(String preferredAudioLanguage, String preferredTextLanguage, boolean exceedRendererCapabilitiesIfNecessary) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
        }
    }
}
