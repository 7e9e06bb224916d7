/*
 * Chooses which subtitle and audio tracks ExoPlayer plays, overriding the default selector's text
 * and audio choices. Text tracks are ranked by a score built from a language match and the default
 * and forced flags, plus a large bonus for tracks the renderer fully supports, and the highest
 * score wins. Audio selection takes a track in the preferred language directly when the selector
 * has one set, and otherwise hands off to the default logic. Both paths compare languages through
 * formatHasLanguageCustom, which reduces the format's language tag to a bare language code before
 * comparing.
 */
package com.tordanor.android.core.media.exoplayer2

import android.text.TextUtils

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.FixedTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection

import org.apache.commons.lang3.LocaleUtils

class TordanorTrackSelector(trackSelectionFactory: TrackSelection.Factory) :
    DefaultTrackSelector(trackSelectionFactory) {

    override fun selectTextTrack(
        groups: TrackGroupArray?,
        formatSupport: Array<IntArray>?,
        params: DefaultTrackSelector.Parameters?
    ): TrackSelection? {
        var selectedGroup: TrackGroup? = null
        var selectedTrackIndex = 0
        // Best candidate so far. A score of 0 means nothing has been chosen yet, so any scored
        // track replaces it.
        var selectedTrackScore = 0
        // groups, formatSupport and params must be non-null here, or the !! operators throw.
        for (groupIndex in 0 until groups!!.length) {
            val trackGroup = groups[groupIndex]
            val trackFormatSupport = formatSupport?.get(groupIndex)
            for (trackIndex in 0 until trackGroup.length) {
                // Tracks that fail even the relaxed support check, which is used when exceeding
                // renderer capabilities is allowed, are ignored entirely.
                if (DefaultTrackSelector.isSupported(
                        trackFormatSupport!![trackIndex],
                        params!!.exceedRendererCapabilitiesIfNecessary
                    )
                ) {
                    val format = trackGroup.getFormat(trackIndex)
                    val isDefault = format.selectionFlags and C.SELECTION_FLAG_DEFAULT != 0
                    val isForced = format.selectionFlags and C.SELECTION_FLAG_FORCED != 0
                    // Preferred-language tracks rank highest, then default, then forced ones
                    var trackScore: Int
                    if (this.formatHasLanguageCustom(format, params.preferredTextLanguage)) {
                        trackScore = if (isDefault) {
                            6
                        } else if (!isForced) {
                            5
                        } else {
                            4
                        }
                    } else {
                        // A track outside the preferred text language that is neither default nor
                        // forced is never a candidate.
                        if (!isDefault) {
                            if (!isForced) {
                                continue
                            }
                            // A forced track in the preferred audio language scores above other
                            // forced tracks but below any default track.
                            trackScore =
                                if (this.formatHasLanguageCustom(format, params.preferredAudioLanguage)) {
                                    2
                                } else {
                                    1
                                }
                        } else {
                            trackScore = 3
                        }
                    }
                    // The bonus goes only to tracks supported without exceeding capabilities, so
                    // they outrank every track that merely passed the relaxed check, because base
                    // scores are at most 6. Example: a forced track matching the audio language
                    // scores 2 + 1000 = 1002 and beats a preferred-language default track that
                    // scores 6 but exceeds capabilities.
                    if (isSupported(trackFormatSupport[trackIndex], false)) {
                        trackScore += WITHIN_RENDERER_CAPABILITIES_BONUS
                    }
                    // The comparison is strictly greater, so on a tie the earliest track in group
                    // and track order is kept.
                    if (trackScore > selectedTrackScore) {
                        selectedGroup = trackGroup
                        selectedTrackIndex = trackIndex
                        selectedTrackScore = trackScore
                    }
                }
            }
        }
        // With no candidate the method returns null, so no text track is selected.
        return if (selectedGroup == null) null else FixedTrackSelection(selectedGroup, selectedTrackIndex)
    }

    /**
     * Returns a fixed selection of a supported track whose language matches the preferred audio
     * language. It falls back to the default selector when no language is set or when no track
     * matches.
     */
    override fun selectAudioTrack(
        groups: TrackGroupArray?,
        formatSupport: Array<IntArray>?,
        params: DefaultTrackSelector.Parameters?,
        adaptiveTrackSelectionFactory: TrackSelection.Factory?
    ): TrackSelection? {
        val trackSelection: TrackSelection?

        val prefLang = parameters.preferredAudioLanguage
        // The language here is read from the selector's current parameters, not from the params
        // argument that the loop below uses.
        if (prefLang == null || prefLang.isEmpty()) {
            trackSelection = super.selectAudioTrack(
                groups,
                formatSupport,
                params,
                adaptiveTrackSelectionFactory
            )
        } else {
            var audioLangSelection: TrackSelection? = null
            var currTrackGroup = -1
            var currTrackIndex = -1
            for (groupIndex in 0 until groups!!.length) {
                val trackGroup = groups[groupIndex]
                val trackFormatSupport = formatSupport?.get(groupIndex)
                for (trackIndex in 0 until trackGroup.length) {
                    if (isSupported(
                            trackFormatSupport!![trackIndex],
                            params!!.exceedRendererCapabilitiesIfNecessary
                        )
                    ) {
                        val format = trackGroup.getFormat(trackIndex)
                        // The last supported track in the preferred language wins
                        if (formatHasLanguageCustom(format, params.preferredAudioLanguage)) {
                            currTrackGroup = groupIndex
                            currTrackIndex = trackIndex
                        }
                    }
                }
            }
            // -1 means no track matched. The fixed selection pins playback to that single track
            // with no adaptation, and a null result leads to the default selection below.
            if (currTrackGroup != -1) {
                audioLangSelection = FixedTrackSelection(groups[currTrackGroup], currTrackIndex)
            }
            if (audioLangSelection == null) {
                audioLangSelection = super.selectAudioTrack(
                    groups,
                    formatSupport,
                    params,
                    adaptiveTrackSelectionFactory
                )
            }

            trackSelection = audioLangSelection
        }
        return trackSelection
    }

    /**
     * Large enough to dominate the base text scores, which range from 1 to 6.
     */
    private val WITHIN_RENDERER_CAPABILITIES_BONUS = 1000

    /**
     * Example: the format language "en_GB" becomes the locale language "en" and matches "en".
     * Returns false when either side is null. When LocaleUtils rejects the tag with
     * IllegalArgumentException, it falls back to comparing the raw strings exactly.
     */
    fun formatHasLanguageCustom(format: Format, language: String?): Boolean {
        try {
            if (!(format.language == null || language == null)) {
                return TextUtils.equals(
                    language,
                    LocaleUtils.toLocale(format.language!!).language
                )
            }
            return false
        } catch (e: IllegalArgumentException) {
            return TextUtils.equals(format.language, language)
        }
    }

}
