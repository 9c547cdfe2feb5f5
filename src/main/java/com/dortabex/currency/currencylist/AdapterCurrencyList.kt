/*
 * Shows each Currency in the list as a row with a letter header, a flag, the code and a name in
 * the system language, and reports row taps to OnItemClickListener. The list is the caller's own
 * ArrayList, so the caller refills it and notifies the adapter.
 */
package com.dortabex.currency.currencylist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dortabex.currency.R
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.util.BaseDeviceInfoUtil

class AdapterCurrencyList(private val list: ArrayList<Currency>
                          , private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    interface OnItemClickListener {
        fun itemClick(currency: Currency)
    }

    class CurrenciesVH(item: View) : RecyclerView.ViewHolder(item)

    /**
     * Read once when the adapter is built, so a later change of system language shows only in a
     * new adapter.
     */
    private val language = BaseDeviceInfoUtil.getSystemLanguage()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CurrenciesVH(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_currency_list, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            val currency = list[position]
            // The tag holds the bound currency, so the click reports the row's current item even
            // after the view is rebound.
            tag = currency
            setOnClickListener {
                onItemClickListener.itemClick(it.tag as Currency)
            }

            // 当前位置的货币的首字母和上一个位置的货币的首字母不同时才显示，否则隐藏
            if (position == 0) {
                findViewById<TextView>(R.id.tvIndex).text = currency.sort
            } else {
                val lastCurrencySort = list[position - 1].sort
                val currentCurrencySort = currency.sort
                if (currentCurrencySort == lastCurrencySort) {
                    findViewById<TextView>(R.id.tvIndex).text = null
                } else {
                    findViewById<TextView>(R.id.tvIndex).text = currentCurrencySort
                }
            }

            findViewById<ImageView>(R.id.ivFlag).setImageResource(
                    findViewById<ImageView>(R.id.ivFlag).context.resources
                            .getIdentifier(currency.flagName, "drawable", findViewById<ImageView>(R.id.ivFlag).context.packageName)
            )
            findViewById<TextView>(R.id.tvCurrencyCode).text = currency.code

            // Any language starting with "zh" shows nameCN; every other language shows nameEN.
            if (language.startsWith("zh")) {
                findViewById<TextView>(R.id.tvCurrencyName).text = currency.nameCN
            } else {
                findViewById<TextView>(R.id.tvCurrencyName).text = currency.nameEN
            }

        }

    }
}
