/*
 * Draws the activity's list as rows with a flag, a currency code and an amount, or as a single
 * empty view for an EntityNoData entry. The row at selectedIndex is the base, and it shows money
 * unchanged in the accent colour. Every other row shows BaseMathUtil.mul of money and its
 * exchange, cut to the saved number of decimals. money and selectedIndex are public, and the
 * activity sets both before notifying. A click sets selectedIndex itself, then tells the listener.
 */
package com.dortabex.currency.realtime

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.entity.EntityNoData
import com.dortabex.currency.entity.RealTimeListData
import com.dortabex.currency.util.BaseMathUtil
import com.dortabex.currency.util.BaseSPUtil
import java.math.BigDecimal

/**
 * View types: ITEM_EMPTY is chosen for an EntityNoData entry and ITEM_DATA for anything else.
 */
const val ITEM_DATA = 0
const val ITEM_EMPTY = 1

/**
 * dataList is the caller's list and is read only at bind time, so the caller must notify after
 * changing it.
 */
class AdapterRealTime(
        private val dataList: ArrayList<Any>, var money: Double, private val onRealTimeItemClickListener: OnRealTimeItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0. It changes on a click here and in the activity's move and delete handling.
     */
    var selectedIndex = 0

    override fun getItemViewType(position: Int): Int {
        return if (dataList[position] is EntityNoData) {
            ITEM_EMPTY
        } else {
            ITEM_DATA
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (ITEM_EMPTY == viewType) {
            ViewEmpty(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_no_data, parent, false)
            )
        } else {
            RealTimeView(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_real_time_list, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RealTimeView) {
            val itemView = holder.itemView
            val data = dataList[position] as RealTimeListData
            // The flag drawable is looked up by name in this app's package on every bind.
            itemView.findViewById<ImageView>(R.id.ivFlag).setImageResource(
                    holder.itemView.resources.getIdentifier(data.flagName, "drawable", holder.itemView.context.packageName)
            )
            itemView.findViewById<TextView>(R.id.tvCurrencyCode).text = data.code
            if (position == selectedIndex) {
                itemView.findViewById<TextView>(R.id.tvMoney).text = money.toString()
            } else {
                // An exchange of exactly -1.0 is shown as "--" instead of an amount.
                if (data.exchange == -1.00) {
                    itemView.findViewById<TextView>(R.id.tvMoney).text = "--"
                } else {
                    itemView.findViewById<TextView>(R.id.tvMoney).text = itemView.findViewById<TextView>(R.id.tvMoney).context
                            .formatDouble(BaseMathUtil.mul(money, data.exchange))
                }
            }

            // The data is kept in the tag and its index is looked up at click time. This way a
            // click after a move or delete uses the row's current position, not the bound one.
            // indexOf gives -1 for a removed item, and the bounds check then skips the callback
            // and keeps the selection.
            itemView.findViewById<ConstraintLayout>(R.id.clRootView).tag = data
            itemView.findViewById<ConstraintLayout>(R.id.clRootView).setOnClickListener {
                val index = dataList.indexOf(it.tag as RealTimeListData)
                if (index >= 0 && index < dataList.size) {
                    selectedIndex = index
                    onRealTimeItemClickListener.onRealTimeItemClick(selectedIndex)
                }
            }
            // The colour is set on every bind because rows are recycled, so a former base row
            // loses its accent.
            if (selectedIndex == position) {
                itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(
                        ResourcesCompat.getColor(itemView.findViewById<TextView>(R.id.tvMoney).resources, R.color.colorAccent, null)
                )
            } else {
                itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(
                        ResourcesCompat.getColor(itemView.findViewById<TextView>(R.id.tvMoney).resources, R.color.colorFontLight, null)
                )
            }
        }
    }

    /**
     * The scale comes from the saved decimal count, or 3 when none is saved.
     */
    private fun Context.formatDouble(doubleNum: Double): String {
        val scale = BaseSPUtil.getInstance(this).getInt("key_default_decimal_num", 3)
        // ROUND_DOWN truncates the shortest decimal form of doubleNum. With the default scale of 3,
        // 2.99999 becomes "2.999" and 1.005 stays "1.005".
        return BigDecimal.valueOf(doubleNum).setScale(scale, BigDecimal.ROUND_DOWN).toString()
    }

    class ViewEmpty(item: View) : RecyclerView.ViewHolder(item)

    class RealTimeView(item: View) : RecyclerView.ViewHolder(item)

    /**
     * Called with the row's current index, after selectedIndex has already been set to it.
     */
    interface OnRealTimeItemClickListener {
        fun onRealTimeItemClick(position: Int)
    }
}
