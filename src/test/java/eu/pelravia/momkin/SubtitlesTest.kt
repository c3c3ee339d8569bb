/*
 * Robolectric tests of the subtitle list on the details screen. The first .srt in a pick supplies
 * each row's content and the second supplies its secondary_content translation, matched row by
 * row. The tests check the row texts, the translation's visibility, the parsed start and end
 * times, and a pick with audio only.
 */
package eu.pelravia.momkin

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubtitlesTest {

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id)

    @Test
    fun listsEachLineWithItsTranslation() {
        val activity = Picks.launch().get()
        val subtitles = Picks.srt(activity, "song.en",
            "00:00:00,000 --> 00:00:02,000\nHello",
            "00:00:02,000 --> 00:00:04,000\nHow are you?\nI am fine.",
            "00:00:04,000 --> 00:00:06,000\nBye")
        val translation = Picks.srt(activity, "song.de",
            "00:00:00,000 --> 00:00:02,000\nHallo",
            "00:00:02,000 --> 00:00:04,000\nWie geht's?",
            "00:00:04,000 --> 00:00:06,000\nTschüss")
        Picks.pick(activity, Picks.audio, subtitles, translation)

        assertEquals("content://docs/My Song.mp3", activity.findViewById<TextView>(R.id.text_filename).text)
        assertEquals(3, Picks.rows(activity).adapter!!.itemCount)
        assertEquals("Hello", text(Picks.row(activity, 0), R.id.content).text)
        assertEquals("Hallo", text(Picks.row(activity, 0), R.id.secondary_content).text)
        // A line's text lines stay together in one row, joined by a newline.
        assertEquals("How are you?\nI am fine.", text(Picks.row(activity, 1), R.id.content).text)
        assertEquals("Wie geht's?", text(Picks.row(activity, 1), R.id.secondary_content).text)
        assertEquals("Bye", text(Picks.row(activity, 2), R.id.content).text)
        // When every row has a translation, the secondary text stays visible.
        assertEquals(View.VISIBLE, text(Picks.row(activity, 2), R.id.secondary_content).visibility)
    }

    @Test
    fun shortTranslationIsHiddenAndTimingsBecomeMilliseconds() {
        val activity = Picks.launch().get()
        val subtitles = Picks.srt(activity, "song.en",
            "00:00:00,000 --> 00:00:02,000\nHello",
            "01:02:03,004 --> 01:02:05,000\nBye")
        val translation = Picks.srt(activity, "song.de", "00:00:00,000 --> 00:00:02,000\nHallo")
        Picks.pick(activity, Picks.audio, subtitles, translation)

        assertEquals("Hallo", text(Picks.row(activity, 0), R.id.secondary_content).text)
        // The translation has only one item, so row 1 gets an empty secondary text set to GONE.
        assertEquals("", text(Picks.row(activity, 1), R.id.secondary_content).text)
        assertEquals(View.GONE, text(Picks.row(activity, 1), R.id.secondary_content).visibility)
        val items = Picks.details(activity).subtitleItemContent.ITEMS
        // 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms, and 01:02:05,000 is 3725000
        // ms.
        assertEquals(3723004L, items[1].timeStart)
        assertEquals(3725000L, items[1].timeEnd)
    }

    @Test
    fun audioOnlyPickListsNothingAndPlays() {
        val activity = Picks.launch().get()
        Picks.pick(activity, Picks.audio)

        // Without an .srt the list is empty, but playback still starts.
        assertEquals(0, Picks.rows(activity).adapter!!.itemCount)
        assertTrue(Picks.details(activity).mediaPlayer.isPlaying)
    }
}
