/*
 * Shows language names in a list and colors the selected row with colorAccent and all others with
 * colorFontDark. mSelectPosition is the only selection state; it is seeded from the constructor. A
 * tap saves the row's position under "key_language", notifies the listener, and rebinds every row
 * so the highlight moves.
 */
package com.dortabex.currency.setting.language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.util.BaseSPUtil

/**
 * mSelectPosition is a list index; any value outside 0 to size-1 leaves no row highlighted.
 */
class AdapterLanguage(private var mSelectPosition: Int, private val languageList: ArrayList<String>, private val onLanguageClickListener: OnLanguageClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnLanguageClickListener {
        fun onLanguageClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LanguageView(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))
    }

    override fun getItemCount(): Int {
        return languageList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LanguageView) {
            holder.itemView.findViewById<TextView>(R.id.tvLanguage).text = languageList[position]
            // Both branches set a color because rows are recycled; without the else, a reused view
            // would keep the accent color.
            if (position == mSelectPosition) {
                holder.itemView.findViewById<TextView>(R.id.tvLanguage).setTextColor(ResourcesCompat.getColor(holder.itemView.findViewById<TextView>(R.id.tvLanguage).resources, R.color.colorAccent, null))
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvLanguage).setTextColor(ResourcesCompat.getColor(holder.itemView.findViewById<TextView>(R.id.tvLanguage).resources, R.color.colorFontDark, null))
            }
            // The position is stored in the tag when the row is bound and read back on click, so
            // the click acts on the row as last bound.
            holder.itemView.findViewById<ConstraintLayout>(R.id.clRootView).tag = position
            holder.itemView.findViewById<ConstraintLayout>(R.id.clRootView).setOnClickListener {
                mSelectPosition = (it.tag as Int)
                // The index is saved before the listener runs, so ActivityLanguage's event is
                // posted after the preference holds the new value.
                BaseSPUtil.getInstance(holder.itemView.findViewById<TextView>(R.id.tvLanguage).context).put("key_language", mSelectPosition)
                onLanguageClickListener.onLanguageClick()
                // A full rebind repaints both the previously highlighted row and the newly chosen
                // one.
                notifyDataSetChanged()
            }
        }
    }
    private class LanguageView(item: View) : RecyclerView.ViewHolder(item)
}
