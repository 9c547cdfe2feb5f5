/*
 * Shows a horizontal list of selectable range labels and tracks which one is selected. The list
 * passed in is kept by reference, so the owner can clear and refill it and then call
 * notifyDataSetChanged. Clicking a different label stores it in curRange, reports it through
 * OnTimelineClickListener and redraws every row. After the redraw, only the matching label keeps
 * the highlighted background and dark text.
 */
package com.dortabex.currency.chart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.network.RealmString

/**
 * Time line adapter
 */
class AdapterTimeline(
    private val timeline: ArrayList<RealmString>,
    private val onTimelineClickListener: OnTimelineClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Currently selected time point
     */
    var curRange: String = ""

    private class TimelineView(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TimelineView(
            LayoutInflater.from(parent.context).inflate(R.layout.item_timeline, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return timeline.size
    }

    /**
     * Each bind stores the label in the view's tag, so the click handler reads the value of the
     * row the view was last bound to, even after recycling. A click on the label already selected
     * skips both the listener call and the redraw.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimelineView) {
            val tvTime = holder.itemView.findViewById(R.id.tvTime) as TextView
            tvTime.tag = timeline[position].stringValue
            // Bind the click event
            tvTime.setOnClickListener {
                // If the selected time point is the same as the current time point
                if (curRange == it.tag as String)
                    return@setOnClickListener
                // Updated currently selected time point
                curRange = it.tag as String
                onTimelineClickListener.onTimelineClick(curRange)
                //notify update
                notifyDataSetChanged()
            }
            // Set text
            tvTime.text = timeline[position].stringValue

            // A label is highlighted only when it equals curRange. For example, with curRange
            // "1mo" only the "1mo" row gets bg_timeline_item. Every other row has its background
            // cleared, so a recycled row loses an old highlight.
            if (curRange == tvTime.text) {
                tvTime.setBackgroundResource(R.drawable.bg_timeline_item)
                tvTime.setTextColor(
                    ResourcesCompat.getColor(
                        holder.itemView.resources,
                        R.color.colorFontDark,
                        null
                    )
                )
            } else {
                tvTime.background = null
                tvTime.setTextColor(
                    ResourcesCompat.getColor(
                        holder.itemView.resources,
                        R.color.colorFontLight,
                        null
                    )
                )
            }
        }
    }

    /**
     * Listener when timeline is clicked.
     */
    interface OnTimelineClickListener {
        fun onTimelineClick(time: String)
    }
}
