/*
 * Shows a list of currency rates next to one base row, where the user types an amount on a custom
 * keyboard and can reorder or delete rows. Requests go to the presenter through mIp. Answers come
 * back through the IC.IV callbacks, which rewrite dataList and then call notifyDataSetChanged.
 * dataList is the same list the adapter draws, so both share it. The adapter's selectedIndex marks
 * the base row, and currentPosition mirrors it for refreshes. Results expect initView to have run
 * first, because the adapter is created there.
 */
package com.dortabex.currency.realtime

import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.currencylistsingle.CurrencyListSingleActivity
import com.dortabex.currency.customview.CustomKeyboard
import com.dortabex.currency.entity.EntityNoData
import com.dortabex.currency.entity.RealTimeListData
import com.dortabex.currency.util.BaseSPUtil
import kotlinx.android.synthetic.main.activity_real_time_exchange.*
import java.util.Collections

class ActivityRealTimeExchange : BaseActivity(), AdapterRealTime.OnRealTimeItemClickListener,
        CustomKeyboard.CustomKeyboardResultListener, IC.IV {
    /**
     * Null until initView runs, so any earlier result only changes dataList and nothing is
     * redrawn.
     */
    private var adapterRealTime: AdapterRealTime? = null
    private var mIp: IC.IP? = null
    /**
     * This instance goes straight into AdapterRealTime, so every change here is what the adapter
     * renders. It holds RealTimeListData rows, or one EntityNoData placeholder.
     */
    private val dataList by lazy { arrayListOf<Any>() }
    /**
     * SortHelper is an inner class because it reads and changes this activity's list, adapter and
     * currentPosition. It is attached in initView, after the adapter is set.
     */
    private var itemTouchHelper = ItemTouchHelper(SortHelper())

    /**
     * Builds the presenter with this view. mIp itself is set only through setPresenter.
     */
    override fun initP() {
        IP(this)
    }

    override fun setPresenter(presenter: IC.IP) {
        mIp = presenter
    }

    /**
     * The reference is dropped before super, so later calls through mIp are skipped.
     */
    override fun onDestroy() {
        mIp?.destroy()
        mIp = null
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.activity_real_time_exchange
    }

    override fun getDataFromLastView() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar(this, toolbar, getString(R.string.titleRealTimeExchange), true)
        val lm = LinearLayoutManager(
                this, RecyclerView.VERTICAL, false
        )
        rvRealTimeExchangeList.layoutManager = lm
        rvRealTimeExchangeList.addItemDecoration(DividerItemDecoration(rvRealTimeExchangeList.context, lm.orientation))
        // The starting amount is the stored default base money, or 100 when none is saved.
        adapterRealTime = AdapterRealTime(
                dataList,
                BaseSPUtil.getInstance(this).getFloat("key_default_base_money", 100.00f).toDouble(),
                this
        )
        rvRealTimeExchangeList.adapter = adapterRealTime
        itemTouchHelper.attachToRecyclerView(rvRealTimeExchangeList)

        cvKeyboard.setCustomKeyboardResultListener(this)
    }

    /**
     * The first load asks with a null code. The answer to refreshData arrives as
     * resultRefreshData, which then loads by the row at currentPosition.
     */
    override fun requestServer() {
        mIp?.getDataByCode(null)
        mIp?.refreshData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_real_time_exchange_list, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.menuAddCurrency -> {
                launcherCurrencyListSingleActivity.launch(
                        Intent(
                                this@ActivityRealTimeExchange,
                                CurrencyListSingleActivity::class.java
                        )
                )
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun resultSort() {
    }

    /**
     * -1 means no row has been clicked, moved or deleted yet, or only the placeholder is left, so a
     * refresh asks for data with a null code. Otherwise it follows the base row, as selectedIndex
     * does.
     */
    private var currentPosition = -1
    /**
     * By now the adapter has already set selectedIndex to this row. The amount goes back to the
     * stored default, the keyboard input is cleared, and rates are requested for this row's code.
     */
    override fun onRealTimeItemClick(position: Int) {
        currentPosition = position
        adapterRealTime?.money = BaseSPUtil.getInstance(this).getFloat("key_default_base_money", 100.00f).toDouble()
        mIp?.getDataByCode(
                (dataList[position] as RealTimeListData).code
        )
        cvKeyboard.clearData()
    }

    /**
     * Empty input falls back to the stored default, and any other input is parsed. For example,
     * typing "250" makes the base row show 250.0, and every other row is recomputed from 250.0.
     */
    override fun keyboardResult(value: String) {
        val d = if (value.isEmpty()) {
            BaseSPUtil.getInstance(this).getFloat("key_default_base_money", 100.00f).toDouble()
        } else {
            value.toDouble()
        }
        adapterRealTime?.money = d
        adapterRealTime?.notifyDataSetChanged()
    }

    override fun showNetworkError() {
    }

    override fun showWait(show: Boolean) {
    }

    override fun resultRefreshData() {
        if (currentPosition == -1) {
            mIp?.getDataByCode(null)
        } else {
            mIp?.getDataByCode((dataList[currentPosition] as RealTimeListData).code)
        }
    }

    /**
     * The whole list is replaced and selectedIndex is left alone. An empty answer leaves only the
     * EntityNoData placeholder, which the adapter draws as its empty view.
     */
    override fun resultDataByCode(data: ArrayList<RealTimeListData>) {
        dataList.clear()
        if (data.isEmpty()) {
            dataList.add(EntityNoData())
        } else {
            dataList.addAll(data)
        }
        adapterRealTime?.notifyDataSetChanged()
    }

    /**
     * Runs once the presenter answers a delete started in onSwiped, and position still indexes the
     * old list. With four rows and the base at 2, deleting row 1 moves the base to 1. Deleting row
     * 2 itself also gives 1, so the previous row becomes the base. Deleting row 0 while 0 is the
     * base keeps 0, so the next row takes over.
     */
    override fun resultDelete(position: Int) {
        adapterRealTime?.run {
            val baseDeleted = position == selectedIndex
            // Keep the selection on the same item after the removal
            if (dataList.size == 1) {
                selectedIndex = 0
            } else {
                if (0 == position && 0 == selectedIndex) {
                    selectedIndex = 0
                } else if (position <= selectedIndex) {
                    selectedIndex--
                }
            }
            dataList.removeAt(position)
            if (dataList.isEmpty()) {
                dataList.add(EntityNoData())
            }
            currentPosition = if (dataList[0] is RealTimeListData) selectedIndex else -1
            notifyDataSetChanged()
            // The rates were against the deleted base, so they are loaded for the new one.
            if (baseDeleted && dataList[0] is RealTimeListData) {
                mIp?.getDataByCode((dataList[selectedIndex] as RealTimeListData).code)
            }
        }
    }

    override fun showServerError(errorMessage: String) {
    }

    // Reloads the rates when coming back from the currency list
    private val launcherCurrencyListSingleActivity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // A lone placeholder means there is no base row, so the null code is sent. In
                // every other case selectedIndex must point at a RealTimeListData row.
                adapterRealTime?.run {
                    if (dataList.size == 1 && dataList[0] is EntityNoData) {
                        mIp?.getDataByCode(null)
                    } else {
                        mIp?.getDataByCode((dataList[selectedIndex] as RealTimeListData).code)
                    }
                }
            }

    // Drag up/down to reorder, swipe left to delete
    inner class SortHelper : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Rows drag up or down and swipe only to the left. The type checks in the callbacks
            // below keep the EntityNoData placeholder out of sorting and deleting.
            return makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT
            )
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // The row is half transparent only while it is being dragged, and clearView restores
            // it.
            if (viewHolder is AdapterRealTime.RealTimeView && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.alpha = 0.5f
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
        ): Boolean {
            // ItemTouchHelper calls this each time the dragged row passes a neighbour, and after
            // each swap the new order goes to the presenter through sort. If the base at 1 is
            // dragged onto row 2, selectedIndex becomes 2. If row 2 is dragged onto the base at 1,
            // the base ends at 2 as well.
            if (viewHolder is AdapterRealTime.RealTimeView) {
                recyclerView.adapter?.notifyItemMoved(
                        viewHolder.adapterPosition, target.adapterPosition
                )
                // The base row keeps its selection when it takes part in the swap.
                adapterRealTime?.run {
                    if (selectedIndex == viewHolder.adapterPosition) {
                        selectedIndex = target.adapterPosition
                    } else if (selectedIndex == target.adapterPosition) {
                        selectedIndex = viewHolder.adapterPosition
                    }
                    currentPosition = selectedIndex
                }
                Collections.swap(dataList, viewHolder.adapterPosition, target.adapterPosition)
                mIp?.sort(dataList)
            }
            return true
        }

        /**
         * This only asks the presenter. The row stays in dataList until resultDelete arrives with
         * the same position.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (viewHolder is AdapterRealTime.RealTimeView) {
                mIp?.deleteRealTimeStar(
                        viewHolder.adapterPosition,
                        (dataList[viewHolder.adapterPosition] as RealTimeListData).code
                )
            }
        }

        /**
         * Super is not called, so the default swipe offset is not applied to the item view. Only
         * the inner clRootView slides by dX.
         */
        override fun onChildDraw(
                c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            if (viewHolder is AdapterRealTime.RealTimeView) {
                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.clRootView).apply {
                    translationX = dX
                }
            }
        }

        /**
         * Holders are recycled, so the alpha from onSelectedChanged and the offset from
         * onChildDraw are reset when the gesture ends.
         */
        override fun clearView(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder is AdapterRealTime.RealTimeView) {
                viewHolder.itemView.alpha = 1.0f
                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.clRootView).apply {
                    translationX = 0f
                }
            }
        }
    }
}
