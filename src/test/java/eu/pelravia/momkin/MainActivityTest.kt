/*
 * Robolectric tests of the first screen and of how the activity handles the document picker's
 * answer. Each test launches MainActivity through Picks, clicks the selection button, feeds a
 * result back, and then checks which fragment the nav host shows and the file name the details
 * screen displays.
 */
package eu.pelravia.momkin

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import eu.pelravia.momkin.fragments.MediaItemDetailsFragment
import eu.pelravia.momkin.fragments.MediaItemSelectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /** The README's start command runs this: the app launches on its selection screen. */
    @Test
    fun startsOnSelectionScreen() {
        val activity = Picks.launch().get()

        assertTrue(Picks.shown(activity) is MediaItemSelectionFragment)
        assertEquals("Open files", activity.findViewById<Button>(R.id.button_open_files).text)
    }

    @Test
    fun pickOfAudioAndSubtitlesOpensDetails() {
        val activity = Picks.launch().get()
        val subtitles = Picks.srt(activity, "song", "00:00:00,000 --> 00:00:02,000\nHello")
        val started = Picks.pick(activity, Picks.audio, subtitles)

        // The picker must be started with request code 1, accept any type and allow multiple
        // selection, exactly as the selection button builds it.
        assertEquals(1, started.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals("*/*", started.intent.type)
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertTrue(Picks.shown(activity) is MediaItemDetailsFragment)
        // The audio URI holds %20, and the details screen is expected to show it decoded to a
        // space.
        assertEquals("content://docs/My Song.mp3", activity.findViewById<TextView>(R.id.text_filename).text)
    }

    @Test
    fun singlePickInDataOpensDetails() {
        val activity = Picks.launch().get()
        // Here the single audio URI comes back in the result's data, with no clipData.
        Picks.answer(activity, Activity.RESULT_OK, Intent().setData(Picks.audio))

        assertEquals("content://docs/My Song.mp3", activity.findViewById<TextView>(R.id.text_filename).text)
    }

    @Test
    fun cancelledPickStaysOnSelection() {
        val activity = Picks.launch().get()
        // A cancelled result is ignored even though it carries a URI.
        Picks.answer(activity, Activity.RESULT_CANCELED, Intent().setData(Picks.audio))

        assertTrue(Picks.shown(activity) is MediaItemSelectionFragment)
    }
}
