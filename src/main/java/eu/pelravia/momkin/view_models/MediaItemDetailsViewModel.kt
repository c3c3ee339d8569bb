/*
 * Holds the playback and subtitle state for one media item's details screen. On creation it
 * publishes a new MediaPlayer and an empty subtitle content through LiveData. It then scans the
 * space-separated file list from the navigation arguments for up to two .srt files. The first is
 * parsed as the main track, and the second, if present, supplies secondary text matched to items
 * by position and id; the merged content then replaces the empty value. isPlaying, isSetup,
 * currentSpeed and watchMediaPlayerJob are mutable fields that nothing in this class sets.
 */
package eu.pelravia.momkin.view_models

import android.content.ContentResolver
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.pelravia.momkin.content.SubtitleItemContent
import eu.pelravia.momkin.fragments.MediaItemDetailsFragmentArgs
import java.io.InputStream
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MediaItemDetailsViewModel(private val mFilePaths: MediaItemDetailsFragmentArgs, private val mContentResolver: ContentResolver?) : ViewModel() {
    var isPlaying: Boolean = false
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var watchMediaPlayerJob: Job
    var isSetup: Boolean = false
    var currentSpeed: String = "1"

    private var subtitleItemContentLiveData = MutableLiveData<SubtitleItemContent>()
    private var mediaPlayerLiveData = MutableLiveData<MediaPlayer>()
    
    fun getSubtitleItemContent(): MutableLiveData<SubtitleItemContent> {
        return subtitleItemContentLiveData
    }

    fun getMediaPlayer(): MutableLiveData<MediaPlayer> {
        return mediaPlayerLiveData
    }
    
    init {
        viewModelScope.launch {
            mediaPlayerLiveData.value = MediaPlayer()

            // The empty content is published before parsing, so observers get a value even when no
            // .srt path is found.
            subtitleItemContentLiveData.value = SubtitleItemContent()
            val (subtitleTextPath, subtitleTranslationPath) = loadSubtitlePaths()

            if (subtitleTextPath != "") {
                setupSubtitleText(subtitleTextPath, subtitleTranslationPath)
            }
        }
    }

    private fun loadSubtitlePaths(): Pair<String, String> {
        // A URI that itself contains a space would be split into separate entries here.
        val mediaFiles = mFilePaths.fileUri.split(" ")

        val subtitleTextPath = findSubtitlePath(mediaFiles)
        // The first path is skipped so the second search returns a different file, e.g. "a.mp4
        // b.srt c.srt" gives ("b.srt", "c.srt"); a path listed twice is skipped in both places,
        // and if no first path exists the second search also yields "".
        val subtitleTranslationPath = findSubtitlePath(mediaFiles, subtitleTextPath)

        return Pair(subtitleTextPath, subtitleTranslationPath)
    }

    private fun findSubtitlePath(filePaths: List<String>, ignoredFilePath: String = ""): String {
        for (i in filePaths.indices) {
            // The extension test is case-sensitive, so "x.SRT" does not match, and a name without
            // a dot is compared whole.
            if (filePaths[i] != ignoredFilePath && (filePaths[i].split(".").last() == "srt")) {
                return filePaths[i]
            }
        }
        return ""
    }

    private fun setupSubtitleText(subtitlePath: String, subtitleTranslationPath: String) {
        val subtitleTextFile = mContentResolver?.openInputStream(Uri.parse(subtitlePath))

        if (subtitleTextFile == null || subtitleTextFile.available() != 0) {
            val subtitleItems = parseSubtitleText(subtitleTextFile)

            //Add subtitle translations if existing
            var subtitleTranslationItems = mutableListOf<SubtitleItemContent.SubtitleItem>()

            if (subtitleTranslationPath != "") {
                val subtitleTranslationFile = mContentResolver?.openInputStream(Uri.parse(subtitleTranslationPath))

                if (subtitleTranslationFile == null || subtitleTranslationFile.available() != 0) {
                    subtitleTranslationItems = parseSubtitleText(subtitleTranslationFile)
                } else {
                    subtitleTranslationFile.close()
                }
            }

            val subtitleItemContent = SubtitleItemContent()
            // A translation is attached only when the item at the same index carries the same id,
            // so once the two lists drift apart, later items keep no secondary text.
            for (i in subtitleItems.indices) {
                val subtitleItem = subtitleItems[i]

                //Check if translations exist and are the right ones
                if (subtitleTranslationItems.size > i && subtitleItem.id == subtitleTranslationItems[i].id) {
                    subtitleItem.secondary_content = subtitleTranslationItems[i].content
                }

                subtitleItemContent.ITEMS.add(subtitleItem)
            }
            subtitleItemContentLiveData.value = subtitleItemContent
        } else {
            subtitleTextFile.close()
        }
    }

    // Parse .srt files into list of subtitle items
    private fun parseSubtitleText(inputStream: InputStream?): MutableList<SubtitleItemContent.SubtitleItem> {
        val subtitleItems = mutableListOf<SubtitleItemContent.SubtitleItem>()
        var newItemId = 1
        var newItem = SubtitleItemContent.SubtitleItem(0)

        var newItemDetails = false

        // Item numbers must run 1, 2, 3… in order, as .srt files number them, because a line starts
        // a new item only when it equals the running counter. A null stream yields an empty list.
        inputStream?.bufferedReader()?.forEachLine {
            if (it == newItemId.toString()) {
                newItem = SubtitleItemContent.SubtitleItem(it.toInt())
                newItemId++
                newItemDetails = true
                return@forEachLine
            }
            if (newItemDetails) {
                // A timing line such as "00:00:01,000 --> 00:00:02,500" sets timeStart to 1000 and
                // timeEnd to 2500.
                val textTimes = it.split(" --> ")
                newItem.timeStart = textTimeToMilliseconds(textTimes[0])
                newItem.timeEnd = textTimeToMilliseconds(textTimes[1])
                newItemDetails = false

                return@forEachLine
            }
            // A blank line closes the item; further blank lines add it no second time.
            if (it == "") {
                if (subtitleItems.lastOrNull() !== newItem) subtitleItems.add(newItem)
                return@forEachLine
            }
            // Later text lines of the same item are joined with a newline, so a two-line cue keeps
            // its line break.
            if (newItem.content != "") {
                newItem.content += "\n" + it
                return@forEachLine
            }
            newItem.content += it
        }
        // A final item with no blank line after it is kept too.
        if (newItemId > 1 && subtitleItems.lastOrNull() !== newItem) subtitleItems.add(newItem)

        return subtitleItems
    }

    fun textTimeToMilliseconds(timeText: String): Long
    {
        // Expects "hh:mm:ss,mmm"; any other shape throws from indexing or toLong.
        val splitTimeText = timeText.split(":")

        var milliseconds = 0L

        val splitSeconds = splitTimeText[2].split(",")

        // The millisecond part is read as a number, so "004" and "4" both add 4; "01:02:03,004"
        // gives 4 + 3*1000 + 2*60000 + 1*3600000 = 3723004.
        milliseconds += splitSeconds[1].toLong()
        milliseconds += splitSeconds[0].toLong() * 10.0.pow(3.0).toLong()
        milliseconds += splitTimeText[1].toLong() * 10.0.pow(3.0).toLong() * 60
        milliseconds += splitTimeText[0].toLong() * 10.0.pow(3.0).toLong() * 60 * 60

        return milliseconds
    }
}
