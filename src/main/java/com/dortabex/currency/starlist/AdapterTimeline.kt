/*
 * Shows time-range labels from RealmString entries as a selectable row of chips. The chip at
 * curPosition gets bg_timeline_item and dark text; every other chip has its background cleared and
 * gets light text. A tap sets curPosition, passes the tapped entry to the listener and rebinds all
 * chips.
 */
package com.dortabex.currency.starlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.network.RealmString

class AdapterTimeline(private val timeline: ArrayList<RealmString>, private val onTimelineClickListener: OnTimelineClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The highlight starts on the fourth label, index 3. With fewer than four entries, no chip is
     * highlighted until one is tapped.
     */
    var curPosition = 3

    interface OnTimelineClickListener {
        fun onTimelineClick(time: RealmString)
    }

    private class TimelineView(item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TimelineView(LayoutInflater.from(parent.context).inflate(R.layout.item_timeline, parent, false))
    }

    override fun getItemCount(): Int {
        return timeline.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimelineView) {

            // The tag keeps the bound position so the click handler can index timeline without
            // capturing a stale position.
            holder.itemView.findViewById<TextView>(R.id.tvTime).tag = position
            holder.itemView.findViewById<TextView>(R.id.tvTime).setOnClickListener {
                curPosition = it.tag as Int
                // The listener gets the tapped entry before the rebind, so it sees the new
                // curPosition already set.
                onTimelineClickListener.onTimelineClick(timeline[curPosition])
                notifyDataSetChanged()
            }
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = timeline[position].stringValue
            if (position == curPosition) {
                holder.itemView.findViewById<TextView>(R.id.tvTime).setBackgroundResource(R.drawable.bg_timeline_item)
                holder.itemView.findViewById<TextView>(R.id.tvTime).setTextColor(ResourcesCompat.getColor(holder.itemView.resources, R.color.colorFontDark, null))
            } else {
                // The background is cleared because rows are recycled; otherwise a reused chip
                // would keep the highlight drawable.
                holder.itemView.findViewById<TextView>(R.id.tvTime).background = null
                holder.itemView.findViewById<TextView>(R.id.tvTime).setTextColor(ResourcesCompat.getColor(holder.itemView.resources, R.color.colorFontLight, null))
            }
        }
    }
}
