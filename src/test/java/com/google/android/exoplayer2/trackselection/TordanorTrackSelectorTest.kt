/*
 * Pins how TordanorTrackSelector ranks subtitle and audio tracks, using small track groups with
 * chosen languages, flags and support levels. Sitting in the library's package lets Kotlin call
 * the protected selection methods directly.
 */
package com.google.android.exoplayer2.trackselection

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.tordanor.android.core.media.exoplayer2.TordanorTrackSelector

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Calls the selector as the player does, through DefaultTrackSelector's protected methods.
 */
class TordanorTrackSelectorTest {
    private val selector = TordanorTrackSelector(object : TrackSelection.Factory {})
    /**
     * Calls through this reference still dispatch to TordanorTrackSelector's overrides.
     */
    private val base: DefaultTrackSelector = selector
    private val default = C.SELECTION_FLAG_DEFAULT
    private val forced = C.SELECTION_FLAG_FORCED

    /** One group of tracks, each a language, its flags and its support; the chosen track's index, or null. */
    private fun text(text: String?, audio: String?, vararg tracks: Triple<String?, Int, Int>): Int? {
        val groups = TrackGroupArray(TrackGroup(*tracks.map { Format(it.first, it.second) }.toTypedArray()))
        val support = arrayOf(tracks.map { it.third }.toIntArray())
        // Parameters take the audio language first, then the text one. A null result means no text
        // track was chosen.
        return base.selectTextTrack(groups, support, DefaultTrackSelector.Parameters(audio, text, true))?.selectedIndexInTrackGroup
    }

    private fun track(language: String?, flags: Int = 0, support: Int = C.FORMAT_HANDLED) = Triple(language, flags, support)

    @Test
    fun subtitlesAreScoredByLanguageFlagsAndCapabilities() {
        // Both tracks share the language, so the default flag decides.
        assertEquals(1, text("en", null, track("en"), track("en", default)))
        // A plain matching track beats a forced one of the same language.
        assertEquals(1, text("en", null, track("en", forced), track("en")))
        // Language outranks flags: the forced en track beats the default de track.
        assertEquals(1, text("en", null, track("de", default), track("en", forced)))
        // With no language match, the default flag picks between the two de tracks.
        assertEquals(1, text("en", "fr", track("de", forced), track("de", default)))
        // A forced track in the audio language beats a forced track in another language.
        assertEquals(1, text("en", "fr", track("de", forced), track("fr", forced)))
        // A track beyond the device's capabilities loses even with the preferred language and the
        // default flag.
        assertEquals(0, text("en", "fr", track("fr", forced), track("en", default, C.FORMAT_EXCEEDS_CAPABILITIES)))
        // A region variant matches its base language, and the first of two equal scores is kept.
        assertEquals(0, text("en", null, track("en_US"), track("en")))
        // The de track neither matches nor has a flag, and the en track is unsupported, so nothing
        // is chosen.
        assertEquals(null, text("en", null, track("de"), track("en", default, C.FORMAT_UNSUPPORTED)))

        // A region variant counts as its base language, and a null language never matches.
        assertTrue(selector.formatHasLanguageCustom(Format("en_US", 0), "en"))
        assertFalse(selector.formatHasLanguageCustom(Format("de", 0), "en"))
        assertFalse(selector.formatHasLanguageCustom(Format(null, 0), "en"))
    }

    @Test
    fun audioTakesLastSupportedPreferredTrackElseTheDefault() {
        // Group 0 supports only en at index 1, and group 1 supports only en at index 0.
        val groups = TrackGroupArray(TrackGroup(Format("de", 0), Format("en", 0)), TrackGroup(Format("en", 0), Format("en", 0)))
        val support = arrayOf(intArrayOf(C.FORMAT_UNSUPPORTED, C.FORMAT_HANDLED), intArrayOf(C.FORMAT_HANDLED, C.FORMAT_UNSUPPORTED))
        fun audio(language: String?): Pair<TrackGroup, Int> {
            // The same Parameters object is stored on the selector and passed in, so both paths
            // see the language.
            selector.parameters = DefaultTrackSelector.Parameters(language, null, true)
            val selection = base.selectAudioTrack(groups, support, selector.parameters, null)
            return selection.trackGroup to selection.selectedIndexInTrackGroup
        }
        // Both supported tracks are en, and the later one, in group 1, wins.
        assertEquals(groups[1] to 0, audio("en"))
        // No supported track is fr, so the expected choice is group 0's supported track, the same
        // as with no language.
        assertEquals(groups[0] to 1, audio("fr"))
        assertEquals(groups[0] to 1, audio(null))
    }
}
