/*
 * Test helpers that drive MainActivity under Robolectric. launch sets up the activity and
 * registers the audio with ShadowMediaPlayer. srt serves subtitle text through the shadow
 * ContentResolver. answer clicks the selection button and routes a result back to the request that
 * click started. shown, details, rows and row then read back what the nav host displays.
 */
package eu.pelravia.momkin

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import eu.pelravia.momkin.fragments.MediaItemDetailsFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Starts the app under Robolectric and answers its document picker as a user would. */
object Picks {
    val audio: Uri = Uri.parse("content://docs/My%20Song.mp3")

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun launch(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Registers a 60000 ms duration with no preparation delay for the audio URI, so the player
        // the app creates for it can prepare; this has to happen before any pick.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(controller.get(), audio), ShadowMediaPlayer.MediaInfo(60000, 0))
        idle()
        return controller
    }

    /** Serves an .srt file numbered from 1; each item is "start --> end" and its text lines. */
    fun srt(activity: Activity, name: String, vararg items: String): Uri {
        val uri = Uri.parse("content://docs/$name.srt")
        // Numbers items from 1 and ends each with a blank line, e.g. the item "00:00:00,000 -->
        // 00:00:02,000\nHello" gives "1\n00:00:00,000 --> 00:00:02,000\nHello\n\n".
        val text = items.mapIndexed { i, item -> "${i + 1}\n$item\n\n" }.joinToString("")
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { text.byteInputStream() }
        return uri
    }

    /** Clicks the selection button and answers the picker with the URIs in clipData. */
    fun pick(activity: Activity, vararg uris: Uri): ShadowActivity.IntentForResult {
        // Needs at least one URI; uris[0] becomes the first clip item and the rest follow in
        // order.
        val clip = ClipData.newRawUri(null, uris[0])
        uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
        return answer(activity, Activity.RESULT_OK, Intent().also { it.clipData = clip })
    }

    /** Clicks the selection button, answers the picker and returns what the click started. */
    fun answer(activity: Activity, resultCode: Int, result: Intent): ShadowActivity.IntentForResult {
        activity.findViewById<Button>(R.id.button_open_files).performClick()
        // This is null if the click started nothing for a result, and the next line then fails on
        // started.intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, result)
        // Runs pending main-looper work, such as navigation the result triggers, before the caller
        // checks the screen.
        idle()
        return started
    }

    fun shown(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment

    fun details(activity: FragmentActivity) = shown(activity) as MediaItemDetailsFragment

    fun rows(activity: Activity): RecyclerView = activity.findViewById(R.id.list_subtitles)

    /**
     * Only rows the RecyclerView has laid out have a view holder; any other position makes the !!
     * throw.
     */
    fun row(activity: Activity, position: Int): View =
        rows(activity).findViewHolderForAdapterPosition(position)!!.itemView
}
