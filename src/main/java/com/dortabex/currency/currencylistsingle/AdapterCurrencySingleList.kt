/*
 * Shows the currency list in a RecyclerView. Each row shows a flag, a code, a localized name and a
 * group letter. Tapping a row records its code as selected, rebinds every row so the highlight
 * moves, and then passes the currency to the listener. Selection is tracked by code rather than by
 * position.
 */
package com.dortabex.currency.currencylistsingle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.util.BaseDeviceInfoUtil

class AdapterCurrencySingleList(private val list: ArrayList<Currency>, private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<AdapterCurrencySingleList.CurrenciesVH>() {
    class CurrenciesVH(item: View) : RecyclerView.ViewHolder(item)

    /**
     * The language is read once, when the adapter is built. A value starting with "zh" shows
     * nameCN, and any other value shows nameEN.
     */
    private val language = BaseDeviceInfoUtil.getSystemLanguage()
    /**
     * The code of the tapped currency, highlighted wherever the list shows it. null means no row is
     * selected and none is highlighted.
     */
    private var selectedCode: String? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrenciesVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_currency_list, parent, false)
        return CurrenciesVH(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CurrenciesVH, position: Int) {
        val itemView = holder.itemView
        val currency = list[position]
        // Every bind sets the background in both branches, so a recycled view never keeps the
        // highlight from an earlier row.
        if (selectedCode == currency.code) {
            itemView.setBackgroundResource(R.drawable.bg_selected_ripple_no_bound)
        } else {
            itemView.setBackgroundResource(R.drawable.bg_ripple_no_bound)
        }
        // The tag stores this row's position, and the click handler reads it back when clicked.
        // This lets the handler find the right currency even though the listener is set anew on
        // each bind.
        itemView.tag = position
        itemView.setOnClickListener {
            selectedCode = list[it.tag as Int].code
            // A full refresh clears the old highlight as well as drawing the new one, since only
            // selectedCode records which row is selected.
            notifyDataSetChanged()
            onItemClickListener.itemClick(list[it.tag as Int])
        }

        // The sort letter is shown only on the first item of each group
        if (position == 0) {
            itemView.findViewById<TextView>(R.id.tvIndex).text = currency.sort
        } else {
            // Each row is compared with the one above it. For sorts A, A, B, the rows show A,
            // blank, B. A letter appears once per group only when equal sorts sit next to each
            // other.
            val lastSort = list[position - 1].sort
            val sort = currency.sort
            if (sort == lastSort) {
                itemView.findViewById<TextView>(R.id.tvIndex).text = null
            } else {
                itemView.findViewById<TextView>(R.id.tvIndex).text = sort
            }
        }
        // The flag is looked up by name among the app's drawable resources, so flagName must match
        // a drawable's name.
        itemView.findViewById<ImageView>(R.id.ivFlag).setImageResource(itemView.findViewById<ImageView>(R.id.ivFlag).context.resources.getIdentifier(
                currency.flagName,
                "drawable",
                itemView.findViewById<ImageView>(R.id.ivFlag).context.packageName
        ))
        itemView.findViewById<TextView>(R.id.tvCurrencyCode).text = currency.code
        if (language.startsWith("zh")) {
            itemView.findViewById<TextView>(R.id.tvCurrencyName).text = currency.nameCN
        } else {
            itemView.findViewById<TextView>(R.id.tvCurrencyName).text = currency.nameEN
        }
    }

    /**
     * Called after the selection has been updated and the rows refreshed.
     */
    interface OnItemClickListener {
        fun itemClick(currency: Currency)
    }
}
