/*
 * Holds the subtitle items, each with an id, a time range and two text lines, plus currentId,
 * which the adapter highlights.
 */
package eu.pelravia.momkin.content

class SubtitleItemContent() {

    var currentId = 0

    val ITEMS: MutableList<SubtitleItem> = ArrayList()

    data class SubtitleItem(val id: Int,
                            var timeStart: Long = 0,
                            var timeEnd: Long = 0,
                            var content: String = "",
                            var secondary_content: String = ""
    )

}
