/*
 * Robolectric tests of the details screen's player controls: play and pause with the matching
 * icon, highlighting of the line being played, seeking by subtitle line or by five seconds, the
 * speed cycle, going back, and recreating the activity. Each test picks the audio, mostly with
 * three two-second lines, then clicks controls and idles the main looper after each click so the
 * effects reach the assertions.
 */
package eu.pelravia.momkin

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {

    /** Picks the audio with three lines starting at 0, 2 and 4 seconds. */
    private fun pickThreeLines(activity: MainActivity) {
        val subtitles = Picks.srt(activity, "song",
            "00:00:00,000 --> 00:00:02,000\nOne",
            "00:00:02,000 --> 00:00:04,000\nTwo",
            "00:00:04,000 --> 00:00:06,000\nThree")
        Picks.pick(activity, Picks.audio, subtitles)
    }

    private fun playIcon(activity: MainActivity) =
        shadowOf(activity.findViewById<ImageButton>(R.id.button_play).drawable).createdFromResId

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        Picks.idle()
    }

    @Test
    fun playPauseAndHighlightOfTheCurrentLine() {
        val activity = Picks.launch().get()
        pickThreeLines(activity)
        val player = Picks.details(activity).mediaPlayer
        // After a pick the player is already playing without any click, and the play button shows
        // the pause icon.
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.ic_media_pause, playIcon(activity))

        // At 2.5 s the position lies in the second line (2000 to 4000 ms), so row 1 is highlighted
        // and row 0 has color 0.
        Picks.idle(2500)
        val highlight = activity.getColor(R.color.colorHighlightSubtitle)
        assertEquals(highlight, (Picks.row(activity, 1).background as ColorDrawable).color)
        assertEquals(0, (Picks.row(activity, 0).background as ColorDrawable).color)

        click(activity, R.id.button_play)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.ic_media_play, playIcon(activity))
    }

    @Test
    fun seekGoesLineByLineAndStepsFromTheLast() {
        val activity = Picks.launch().get()
        pickThreeLines(activity)
        click(activity, R.id.button_play)
        val player = Picks.details(activity).mediaPlayer

        // Forward jumps to the next line's start, 0 to 2000 and then to 4000; from the last line's
        // start it steps five seconds to 9000, and back from there lands on 2000.
        click(activity, R.id.button_seek_forward)
        assertEquals(2000, player.currentPosition)
        click(activity, R.id.button_seek_forward)
        assertEquals(4000, player.currentPosition)
        click(activity, R.id.button_seek_forward)
        assertEquals(9000, player.currentPosition)
        click(activity, R.id.button_seek_back)
        assertEquals(2000, player.currentPosition)
    }

    @Test
    fun seekWithoutSubtitlesStepsFiveSeconds() {
        val activity = Picks.launch().get()
        Picks.pick(activity, Picks.audio)
        click(activity, R.id.button_play)

        // With no lines to jump between, forward adds five seconds to position 0.
        click(activity, R.id.button_seek_forward)
        assertEquals(5000, Picks.details(activity).mediaPlayer.currentPosition)
    }

    @Test
    fun speedCyclesAndKeepsAPausedPlayerPaused() {
        val activity = Picks.launch().get()
        pickThreeLines(activity)
        val player = Picks.details(activity).mediaPlayer
        val speed = activity.findViewById<Button>(R.id.button_speed)
        assertEquals("1", speed.text)

        // Each click moves to the next speed in 0.75, 0.5, 1.25, 1.5, 1.75, 2 and back to 1, sets
        // it on the player and keeps it playing.
        for (label in listOf("0.75", "0.5", "1.25", "1.5", "1.75", "2", "1")) {
            click(activity, R.id.button_speed)
            assertEquals(label, speed.text)
            assertEquals(label.toFloat(), player.playbackParams.speed)
            assertTrue(player.isPlaying)
        }

        // After a pause, one more click from 1 gives 0.75 while the player stays paused.
        click(activity, R.id.button_play)
        click(activity, R.id.button_speed)
        assertEquals(0.75f, player.playbackParams.speed)
        assertFalse(player.isPlaying)
    }

    @Test
    fun backResetsThePlayerAndANewPickReopensDetails() {
        val activity = Picks.launch().get()
        pickThreeLines(activity)
        val player = Picks.details(activity).mediaPlayer

        activity.onBackPressedDispatcher.onBackPressed()
        Picks.idle()
        // Back leaves the player reset to IDLE with the selection button on screen, and a second
        // pick plays again.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).state)
        assertTrue(activity.findViewById<Button>(R.id.button_open_files).isShown)

        pickThreeLines(activity)
        assertTrue(Picks.details(activity).mediaPlayer.isPlaying)
    }

    @Test
    fun rotationKeepsSpeedAndPlayingWithoutASecondSetup() {
        val controller = Picks.launch()
        pickThreeLines(controller.get())
        val player = Picks.details(controller.get()).mediaPlayer
        click(controller.get(), R.id.button_speed)
        Picks.idle(1000)

        controller.recreate()
        Picks.idle()
        val activity = controller.get()
        // After recreate, the details screen holds the same MediaPlayer, still playing from at
        // least the 1000 ms already reached, with the 0.75 label and the pause icon restored.
        assertSame(player, Picks.details(activity).mediaPlayer)
        assertTrue(player.isPlaying)
        assertTrue(player.currentPosition >= 1000)
        assertEquals("0.75", activity.findViewById<Button>(R.id.button_speed).text)
        assertEquals(R.drawable.ic_media_pause, playIcon(activity))
    }
}
