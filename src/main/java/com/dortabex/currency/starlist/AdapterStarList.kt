/*
 * Shows saved currency pairs (Star) in a list and uses a separate empty-state row whenever an
 * element is an EntityNoData. Each data row shows two flags, two names, a converted amount and a
 * change value colored by its sign; both numbers are cut to the decimal count chosen in
 * DecimalNumActivity. curPosition marks one row with a star icon. A tap moves the mark, rebinds
 * and reports the Star, while a long press hands the holder to the listener.
 */
package com.dortabex.currency.starlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.entity.EntityNoData
import com.dortabex.currency.entity.Star
import com.dortabex.currency.util.BaseMathUtil
import com.dortabex.currency.util.BaseSPUtil
import java.math.BigDecimal

/**
 * These are the view types returned by getItemViewType and checked again in onCreateViewHolder to
 * pick the layout.
 */
const val ITEM_EMPTY = 1
const val ITEM_DATA = 0

/**
 * dataList is expected to hold Star or EntityNoData; any other type gets ITEM_DATA and then fails
 * the Star cast in onBindViewHolder with ClassCastException.
 */
class AdapterStarList(private val dataList: ArrayList<Any>, private val onStarListClickListener: OnStarListClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the row that shows ivStarFlag, starting at the first row; setting it from outside
     * needs a notify call before the rows redraw.
     */
    var curPosition = 0

    interface OnStarListClickListener {
        fun itemClick(star: Star)
        fun itemLongClick(holder: RecyclerView.ViewHolder)
    }

    class ViewEmpty(item: View) : RecyclerView.ViewHolder(item)
    class DataView(item: View) : RecyclerView.ViewHolder(item)

    override fun getItemViewType(position: Int): Int {
        /**
         * For example, a list holding only one EntityNoData yields ITEM_EMPTY at position 0, so a
         * single no-data row is shown.
         */
        return if (dataList[position] is EntityNoData) {
            ITEM_EMPTY
        } else {
            ITEM_DATA
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (ITEM_EMPTY == viewType) {
            ViewEmpty(LayoutInflater.from(parent.context).inflate(R.layout.item_no_data, parent, false))
        } else {
            DataView(LayoutInflater.from(parent.context).inflate(R.layout.item_star_list, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Empty-state rows need no binding beyond their inflated layout.
        if (holder is DataView) {
            val star = dataList[position] as Star
            holder.itemView.rootView.tag = star
            holder.itemView.rootView.setOnClickListener {
                // indexOf returns the first element equal to the tag, or -1 if there is none, and
                // -1 leaves no row marked.
                curPosition = dataList.indexOf(it.tag as Star)
                notifyDataSetChanged()
                onStarListClickListener.itemClick(it.tag as Star)
            }
            holder.itemView.rootView.setOnLongClickListener {
                onStarListClickListener.itemLongClick(holder)
                // Returning true consumes the long press, so a click does not follow it.
                true
            }

            // getIdentifier looks up a drawable by the name stored in the Star and returns 0 when
            // none has that name.
            holder.itemView.findViewById<ImageView>(R.id.flagFrom).setImageResource(
                holder.itemView.context.resources.getIdentifier(
                    star.currencyFromFlag, "drawable",
                    holder.itemView.context.packageName
                )
            )
            holder.itemView.findViewById<TextView>(R.id.currencyNameFrom).text = star.currencyFromName
            holder.itemView.findViewById<ImageView>(R.id.flagTo).setImageResource(
                holder.itemView.context.resources.getIdentifier(
                    star.currencyToFlag, "drawable",
                    holder.itemView.context.packageName
                )
            )
            holder.itemView.findViewById<TextView>(R.id.currencyNameTo).text = star.currencyToName
            // Both branches are needed because a recycled row may still show the icon from its
            // previous position.
            if (curPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.ivStarFlag).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivStarFlag).visibility = View.INVISIBLE
            }

            // Without a quote, the rate and change text views are not written in this bind.
            if (star.starQuoteBean != null) {
                // The converted amount is BaseMathUtil.mul of the stored money and
                // regularMarketPrice. It is then cut by formatDouble, so at scale 2 a product of
                // 91.2345 shows as "91.23".
                val startRate =BaseMathUtil.mul(star.money,star.starQuoteBean!!.regularMarketPrice)
                //1.数据
                var moneyNum = formatDouble(holder.itemView.context, startRate)
                //2.显示
                holder.itemView.findViewById<TextView>(R.id.exchangeRate).text = String.format(star.money.toString() + " = " + moneyNum)


                //1.数据
                var percentStr = formatDouble(holder.itemView.context, star.starQuoteBean!!.regularMarketChange)
                //2.显示
                //正负数据处理 颜色显示
                if (percentStr.toDouble() > 0) {
                    // The sign is tested on the truncated string, not the raw change. At scale 3,
                    // a change of 0.0004 becomes "0.000", parses to 0 and falls through to
                    // colorFontLight with no arrow.
                    holder.itemView.findViewById<TextView>(R.id.percent).setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.colorUp
                        )
                    )
                    percentStr += holder.itemView.resources.getString(R.string.arrow_up)
                } else if (percentStr.toDouble() < 0) {
                    holder.itemView.findViewById<TextView>(R.id.percent).setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.colorDown
                        )
                    )
                    percentStr += holder.itemView.resources.getString(R.string.arrow_down)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.percent).setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.colorFontLight
                        )
                    )
                }

                // This holds the number from formatDouble, plus an up or down arrow when it is
                // nonzero.
                holder.itemView.findViewById<TextView>(R.id.percent).text = percentStr


            }
        }
    }

    /**
     * The scale comes from "key_default_decimal_num", which defaults to 3. ROUND_DOWN cuts toward
     * zero: 1.23456 gives "1.234" and -1.23456 gives "-1.234". BigDecimal.valueOf cuts the shortest
     * decimal form, so 1.005 at scale 3 stays "1.005". NaN or infinity throws
     * NumberFormatException.
     */
    private fun formatDouble(
        context: Context,
        doubleNum: Double
    ): String {
        // The scale is read from preferences on every call, so a new choice in DecimalNumActivity
        // takes effect on the next bind.
        return BigDecimal.valueOf(doubleNum).setScale(
            BaseSPUtil.getInstance(context).getInt(
                "key_default_decimal_num",
                3
            ),
            BigDecimal.ROUND_DOWN
        ).toString()
    }
}
