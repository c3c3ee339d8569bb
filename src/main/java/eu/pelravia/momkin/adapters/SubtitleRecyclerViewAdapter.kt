/*
 * Shows the ITEMS list of a SubtitleItemContent in a RecyclerView, with one inflated subtitle_item
 * row per entry. Each bind fills the two text lines from the item at that position and highlights
 * the row whose id equals currentId. The adapter reads the shared content object directly, so
 * edits to it appear only when rows are rebound.
 */
package eu.pelravia.momkin.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.pelravia.momkin.R
import eu.pelravia.momkin.content.SubtitleItemContent

class SubtitleRecyclerViewAdapter(
    private val mediaItemContent: SubtitleItemContent
) : RecyclerView.Adapter<SubtitleRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.subtitle_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mediaItemContent.ITEMS[position]
        holder.contentView.text = item.content
        holder.secondaryContentView.text = item.secondary_content

        // highlight current subtitle
        if (item.id == mediaItemContent.currentId) {
            // Both branches set the background because recycled holders keep the colour from the
            // row they showed before.
            holder.subtitleItem.setBackgroundColor(holder.highlightColor)
        } else {
            holder.subtitleItem.setBackgroundColor(Color.TRANSPARENT)
        }

        // hide secondary_content if empty
        if (item.secondary_content == "") {
            // GONE, not INVISIBLE, so an empty second line takes no space; VISIBLE is set again
            // for recycled rows.
            holder.secondaryContentView.visibility = View.GONE
        } else {
            holder.secondaryContentView.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = mediaItemContent.ITEMS.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Resolved once per holder without a theme, so every bind reuses the same colour.
         */
        val highlightColor = view.resources.getColor(R.color.colorHighlightSubtitle, null)
        val subtitleItem: LinearLayout = view.findViewById(R.id.subtitle_item)
        val contentView: TextView = view.findViewById(R.id.content)
        val secondaryContentView: TextView = view.findViewById(R.id.secondary_content)

        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }
}
