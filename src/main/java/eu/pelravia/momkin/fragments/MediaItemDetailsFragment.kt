/*
 * Plays an audio file picked through navigation arguments next to its subtitle list, and
 * highlights and scrolls to the subtitle that matches the playback position. Playback state
 * (isSetup, isPlaying, currentSpeed and the watcher job) lives in the view model, so it survives
 * when the view is rebuilt, while the MediaPlayer and subtitle content arrive through LiveData
 * observers. On the first delivery the player is configured, prepared and started; later
 * deliveries only restore the pause icon and restart the watcher. The seek buttons jump between
 * subtitle start times and fall back to fixed steps when there are no subtitles. The subtitle
 * observer must fire before playback or seeking, because they read the lateinit
 * subtitleItemContent.
 */
package eu.pelravia.momkin.fragments

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import eu.pelravia.momkin.R
import eu.pelravia.momkin.adapters.SubtitleRecyclerViewAdapter
import eu.pelravia.momkin.content.SubtitleItemContent
import eu.pelravia.momkin.view_models.MediaItemDetailsViewModel
import eu.pelravia.momkin.view_models.MediaItemDetailsViewModelFactory

import java.net.URLDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MediaItemDetailsFragment : Fragment() {
    private val args: MediaItemDetailsFragmentArgs by navArgs()
    private val viewModel: MediaItemDetailsViewModel by viewModels {
        // The context may be null here, so the factory can receive a null content resolver.
        MediaItemDetailsViewModelFactory(args, context?.contentResolver)
    }
    /**
     * Assigned only by the media player observer; reading it earlier, for example on a back press
     * before delivery, throws.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var subtitleItemContent: SubtitleItemContent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.media_item_details_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // fileUri holds space-separated paths, so "a.mp3 a.srt" becomes ["a.mp3", "a.srt"].
        val filePaths = args.fileUri.split(" ")
        val mediaFilePath = findAudioPath(filePaths)

        // Each delivery builds a new adapter and replaces the subtitle content that the watcher
        // and seek helpers read.
        viewModel.getSubtitleItemContent().observe(viewLifecycleOwner) { item ->
            val recyclerView: RecyclerView? = view?.findViewById(R.id.list_subtitles)
            if (recyclerView != null) {
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = SubtitleRecyclerViewAdapter(item)
            }

            subtitleItemContent = item
        }

        viewModel.getMediaPlayer().observe(viewLifecycleOwner) { mediaPlayerObject ->
            mediaPlayer = mediaPlayerObject

            // The player outlives the view in the view model, so it is configured and prepared
            // only once; a rebuilt view skips setup and only restores the UI.
            if (!viewModel.isSetup) {
                mediaPlayer.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )

                context?.let { mediaPlayer.setDataSource(it, Uri.parse(mediaFilePath)) }

                // prepare() is synchronous and blocks the main thread until the source is ready.
                mediaPlayer.prepare()

                viewModel.isSetup = true
                // playMediaFile toggles; with isPlaying false it starts playback and the watcher
                // job.
                this.playMediaFile()
            } else if(viewModel.isPlaying){
                view?.findViewById<ImageButton>(R.id.button_play)!!.setImageResource(R.drawable.ic_media_pause)
                viewModel.watchMediaPlayerJob = this.watchMediaPlayerJob()
            }

            // Restores the speed label kept in the view model, which changeSpeed later reads back
            // as its current speed.
            view?.findViewById<Button>(R.id.button_speed)!!.text = viewModel.currentSpeed
        }

        // The path is URL-decoded for display, so "My%20Song.mp3" shows as "My Song.mp3".
        view?.findViewById<TextView>(R.id.text_filename)!!.text = URLDecoder.decode(mediaFilePath, "UTF-8")

        view?.findViewById<ImageButton>(R.id.button_play)!!.setOnClickListener{
            this.playMediaFile()
        }

        view?.findViewById<ImageButton>(R.id.button_seek_back)!!.setOnClickListener{
            this.seekBack()
        }

        view?.findViewById<ImageButton>(R.id.button_seek_forward)!!.setOnClickListener{
            this.seekForward()
        }

        view?.findViewById<Button>(R.id.button_speed)!!.setOnClickListener{
            this.changeSpeed()
        }
    }

    // Returns the first path that is not an .srt subtitle file
    private fun findAudioPath(filePaths: List<String>): String {
        for (filePath in filePaths) {
            // The check is case-sensitive, so "x.SRT" counts as audio, and a path with no dot
            // yields itself as the last piece.
            if (filePath.split(".").last() != "srt") {
                return filePath
            }
        }

        // Reached only when every path ends in "srt".
        throw Exception("Audio file not found")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The reset makes the next opening run setup again; the flags are cleared for the same
        // reason, and navigateUp is called explicitly because this callback consumes the back
        // press.
        requireActivity().onBackPressedDispatcher.addCallback(this){
            mediaPlayer.reset()
            viewModel.isSetup = false
            viewModel.isPlaying = false
            viewModel.watchMediaPlayerJob.cancel()
            findNavController().navigateUp()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player itself is not released here; it stays in the view model.
        viewModel.watchMediaPlayerJob.cancel()
    }

    // Refreshes the subtitle highlight every 100 ms while playing
    private fun watchMediaPlayerJob(): Job {
        // The scope is not tied to the fragment lifecycle, which is why every stop path cancels
        // the job explicitly; with no subtitles the loop exits at once.
        return CoroutineScope(Dispatchers.Main + Job()).launch {
            while (isActive && subtitleItemContent.ITEMS.size > 0) {
                // When the view is gone, the update is skipped.
                view?.post {
                    updateSubtitleHighlightAndScroll(true)
                }
                delay(100)
            }
        }
    }

    /**
     * Returns the last index whose timeStart is at or before the position, which assumes items
     * sorted by start. With starts 0, 2000 and 4500 and a position of 3000, it returns 1; a
     * position before the first start also gives 0.
     */
    private fun findCurrentSubtitleIndex(): Int {
        if (subtitleItemContent.ITEMS.size == 0) {
            return 0
        }
        val currentPosition = mediaPlayer.currentPosition
        var currentIndex = 0
        for (i in 0..subtitleItemContent.ITEMS.size - 1) {
            if (subtitleItemContent.ITEMS[i].timeStart <= currentPosition) {
                currentIndex = i
            }
        }
        return currentIndex
    }

    /**
     * Scrolls one row past the current one so the upcoming line stays visible, clamped at the end:
     * with 3 items, index 2 stays 2.
     */
    private fun findCurrentScrollIndex(currentIndex: Int): Int {
        if (subtitleItemContent.ITEMS.size == 0) {
            return 0
        }
        val currentScrollIndex = currentIndex + 1
        return if (subtitleItemContent.ITEMS.size > currentScrollIndex) currentScrollIndex else currentIndex
    }

    fun updateSubtitleHighlightAndScroll(preview: Boolean) {
        if (subtitleItemContent.ITEMS.size == 0) {
            return
        }

        var currentIndex = findCurrentSubtitleIndex()
        // currentId marks the highlighted row, and notifyDataSetChanged redraws every row so the
        // old highlight clears.
        subtitleItemContent.currentId = subtitleItemContent.ITEMS[currentIndex].id
        view?.findViewById<RecyclerView>(R.id.list_subtitles)?.adapter?.notifyDataSetChanged()
        if (preview) {
            currentIndex = findCurrentScrollIndex(currentIndex)
        }
        // When preview is false, as after a seek, the list scrolls to the current row itself.
        view?.findViewById<RecyclerView>(R.id.list_subtitles)?.layoutManager?.scrollToPosition(currentIndex)
    }

    private fun playMediaFile() {
        if(viewModel.isPlaying) {
            this.stopPlayingMediaFile()
            return
        }

        mediaPlayer.start()
        view?.findViewById<ImageButton>(R.id.button_play)!!.setImageResource(R.drawable.ic_media_pause)
        viewModel.isPlaying = true
        viewModel.watchMediaPlayerJob = this.watchMediaPlayerJob()
    }

    private fun stopPlayingMediaFile() {
        mediaPlayer.pause()
        view?.findViewById<ImageButton>(R.id.button_play)!!.setImageResource(R.drawable.ic_media_play)
        viewModel.isPlaying = false
        // The watcher is cancelled on pause, so highlighting stops until playback resumes.
        viewModel.watchMediaPlayerJob.cancel()
    }

    private fun seekBack() {
        val currentSeekPosition = mediaPlayer.currentPosition
        val newSeekPosition = this.findPreviousSeekPosition(currentSeekPosition)
        mediaPlayer.seekTo(newSeekPosition)
        this.updateSubtitleHighlightAndScroll(false)
    }

    private fun seekForward() {
        val currentSeekPosition = mediaPlayer.currentPosition
        val newSeekPosition = this.findNextSeekPosition(currentSeekPosition)
        mediaPlayer.seekTo(newSeekPosition)
        this.updateSubtitleHighlightAndScroll(false)
    }

    /**
     * Without subtitles this steps back 5000 ms, so 3000 gives -2000. Otherwise it jumps to the
     * previous subtitle's start, not the current one's: with starts 0, 2000 and 4500 at 3000 it
     * returns 0, and on the first subtitle it returns 0.
     */
    private fun findPreviousSeekPosition(currentSeekPosition: Int): Int {
        if (subtitleItemContent.ITEMS.size == 0) {
            return currentSeekPosition - SEEK_INTERVAL
        }

        val currentIndex = findCurrentSubtitleIndex()
        if(currentIndex == 0) {
            return 0
        }
        return subtitleItemContent.ITEMS[currentIndex - 1].timeStart.toInt()
    }

    /**
     * With starts 0, 2000 and 4500, a position of 3000 gives index 1 and returns 4500; on the last
     * subtitle it adds 5000 instead.
     */
    private fun findNextSeekPosition(currentSeekPosition: Int): Int {
        if (subtitleItemContent.ITEMS.size == 0) {
            return currentSeekPosition + SEEK_INTERVAL
        }

        // Before the first subtitle starts, the next one is the first.
        if (currentSeekPosition < subtitleItemContent.ITEMS[0].timeStart) {
            return subtitleItemContent.ITEMS[0].timeStart.toInt()
        }
        val currentIndex = findCurrentSubtitleIndex()
        if(currentIndex == subtitleItemContent.ITEMS.size - 1) {
            return currentSeekPosition + SEEK_INTERVAL
        }
        return subtitleItemContent.ITEMS[currentIndex + 1].timeStart.toInt()
    }

    // Cycles to the next playback speed and shows it on the speed button
    private fun changeSpeed() {
        // The speed is read from the button label and cycles 1 → 0.75 → 0.5 → 1.25 → 1.5 → 1.75 →
        // 2 → 1; a label that matches none of these leaves the speed unchanged.
        val currentSpeed = view?.findViewById<Button>(R.id.button_speed)!!.text
        val currentPlaybackParams = mediaPlayer.playbackParams

        if(currentSpeed == "1") currentPlaybackParams.setSpeed(0.75f)
        if(currentSpeed == "0.75") currentPlaybackParams.setSpeed(0.5f)
        if(currentSpeed == "0.5") currentPlaybackParams.setSpeed(1.25f)
        if(currentSpeed == "1.25") currentPlaybackParams.setSpeed(1.5f)
        if(currentSpeed == "1.5") currentPlaybackParams.setSpeed(1.75f)
        if(currentSpeed == "1.75") currentPlaybackParams.setSpeed(2.0f)
        if(currentSpeed == "2") currentPlaybackParams.setSpeed(1.0f)

        view?.findViewById<Button>(R.id.button_speed)!!.text = currentPlaybackParams.speed.toString()
        // Whole speeds drop the ".0", so 2.0f shows "2" and matches the "2" case on the next tap.
        if (currentPlaybackParams.speed % 1.0f == 0.0f) view?.findViewById<Button>(R.id.button_speed)!!.text = currentPlaybackParams.speed.toInt().toString()
        viewModel.currentSpeed = view?.findViewById<Button>(R.id.button_speed)!!.text as String

        // Applying a non-zero speed can put a paused player into the started state, hence the
        // check below.
        mediaPlayer.playbackParams = currentPlaybackParams

        if(!viewModel.isPlaying) {
            // Pauses again and keeps the play icon, so changing speed while paused doesn't start
            // playback.
            stopPlayingMediaFile()
        }
    }

    companion object {
        /**
         * In milliseconds, the unit of MediaPlayer.currentPosition and seekTo.
         */
        const val SEEK_INTERVAL = 5000
    }
}
