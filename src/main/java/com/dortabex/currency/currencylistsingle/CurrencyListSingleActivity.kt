/*
 * Shows every stored Currency so the user can pick one, then saves the pick through the presenter
 * and closes with RESULT_OK. The search box reloads the full list when blank and filters it
 * through the presenter otherwise. Both results replace the contents of the list the adapter
 * shares. Tapping a row only records the choice. The Done item starts a chain: saveCurrency leads
 * to resultSaveCurrency, which calls getYahoo, and that ends in resultGetYahoo, which closes the
 * screen. The letter bar scrolls to the first currency whose sort matches the letter, and the
 * scroll listener keeps the bar's highlighted letter in step with the top row.
 */
package com.dortabex.currency.currencylistsingle

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.RealTimeStar
import com.dortabex.currency.util.BaseViewWordFastNavigation
import kotlinx.android.synthetic.main.activity_currency_list_single.*

class CurrencyListSingleActivity : BaseActivity(), IC.IV, AdapterCurrencySingleList.OnItemClickListener,
    View.OnClickListener, BaseViewWordFastNavigation.OnWordChangeListener {

    // Set by setPresenter, which IP's constructor calls back. Cleared in onDestroy, so any later
    // calls through mIp do nothing.
    private var mIp: IC.IP? = null
    private var adapter: AdapterCurrencySingleList? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    // The adapter holds this same instance, so results must refill it in place rather than assign
    // a new list.
    private val data = ArrayList<Currency>()

    // Target position of the last scrollToPosition call, read again by onScrolled while move is
    // set.
    private var mIndex = 0
    // Set when the target item was off screen; the scroll listener then aligns it to the top
    private var move = false

    // Last tapped currency. It stays null until a row is tapped, and doSave refuses to save while
    // it is null.
    private var mCurrency: Currency?= null

    override fun getLayout(): Int = R.layout.activity_currency_list_single

    override fun initP() {
        // The instance is kept only through the setPresenter callback made in IP's init.
        IP(this)
    }

    override fun setPresenter(presenter: IC.IP) {
        this.mIp = presenter
    }

    override fun getDataFromLastView() {

    }

    override fun showWait(show: Boolean) {
        if (show) cpProgressBar.visibility = View.VISIBLE else cpProgressBar.visibility = View.GONE
    }

    override fun showServerError(errorMessage: String) {
        // errorMessage is ignored and a fixed text is shown. The screen then closes with
        // RESULT_OK, just as it does on success.
        Toast.makeText(this, R.string.toast_error_no_data, Toast.LENGTH_LONG).show()
        dismissActivity()
    }

    override fun showNetworkError() {

    }

    override fun onDestroy() {
        // destroy hides the wait indicator and drops the presenter's view reference, so late model
        // results are not delivered here.
        mIp?.destroy()
        mIp = null
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar(toolbar, getString(R.string.titleCurrencyList), true)
        adapter = AdapterCurrencySingleList(data, this)
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCurrencyList.layoutManager = linearLayoutManager
        rvCurrencyList.addItemDecoration(DividerItemDecoration(rvCurrencyList.context, linearLayoutManager!!.orientation))
        rvCurrencyList.adapter = adapter
        rvCurrencyList.addOnScrollListener(RecyclerViewListener())
        bvWordFastNavigation.setOnClickListener(this)
        bvWordFastNavigation.setOnWordChangeListener(this)
    }

    override fun requestServer() {
        mIp?.getCurrencyList()
    }

    override fun onClick(v: View?) {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_currency_list_single, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        (menu.findItem(R.id.menuSearch).actionView as SearchView).apply {
            setSearchableInfo(searchManager.getSearchableInfo(componentName))
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Submitting does nothing extra, because filtering already runs on every text
                // change.
                override fun onQueryTextSubmit(query: String?): Boolean = true
                override fun onQueryTextChange(newText: String?): Boolean {
                    // A cleared or blank query reloads the whole list instead of searching for
                    // empty text.
                    if (newText == null || newText.isBlank()) {
                        requestServer()
                    } else {
                        mIp?.doSearch(newText)
                    }
                    return true
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menuDone -> {
                doSave()
            }
            android.R.id.home -> {
                dismissActivity()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun resultSearch(currencyList: List<Currency>) {
        data.clear()
        data.addAll(currencyList)
        adapter?.notifyDataSetChanged()
    }

    override fun resultCurrencyList(currencyList: List<Currency>) {
        data.clear()
        data.addAll(currencyList)
        adapter?.notifyDataSetChanged()
    }

    // Second step of the save chain: once the RealTimeStar row exists, its quotes are requested.
    override fun resultSaveCurrency(realTimeStar: RealTimeStar) {
        mIp?.getYahoo(realTimeStar)
    }

    override fun resultGetYahoo() = dismissActivity()

    override fun itemClick(currency: Currency) {
        // Nothing is stored here; saving waits for the Done item.
        mCurrency = currency
    }

    override fun onBackPressed() {
        // Back closes with RESULT_OK even when nothing was saved.
        dismissActivity()
    }

    private fun dismissActivity() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun wordChange(word: String?) {
        // Linear scan where the first match wins and no match means no scroll. For example, with
        // sorts A, B, C, C and word C, it scrolls to index 2.
        for ((index, currency) in this.data.withIndex()) {
            if (word == currency.sort) {
                scrollToPosition(index)
                break
            }
        }
    }

    // Brings the item at index to the top of the list
    private fun scrollToPosition (index: Int) {
        mIndex = index
        rvCurrencyList.stopScroll()
        val firstVisible = linearLayoutManager!!.findFirstVisibleItemPosition()
        val lastVisible = linearLayoutManager!!.findLastVisibleItemPosition()
        // For a target above or at the top, scrollToPosition already brings it to the top edge.
        if (mIndex <= firstVisible) {
            rvCurrencyList.scrollToPosition(mIndex)
        } else if (mIndex <= lastVisible) {
            // Converts the adapter position to a child index. With first visible 10 and target 13,
            // child 3 is used, and a top of 240 px scrolls the list by 240.
            val childIndex = mIndex - firstVisible
            val childView = rvCurrencyList.getChildAt(childIndex)
            rvCurrencyList.scrollBy(0, childView.top)
        } else {
            // A target below the screen only reaches the bottom edge, so move asks onScrolled to
            // finish the alignment.
            rvCurrencyList.scrollToPosition(mIndex)
            move = true
        }
    }

    inner class RecyclerViewListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (move) {
                move = false
                // The offset is recomputed from the new first visible row. The range check skips
                // the adjustment when the target is not among the laid-out children.
                val n = mIndex - (linearLayoutManager!!.findFirstVisibleItemPosition())
                if (n in 0 until rvCurrencyList.childCount) {
                    val top = rvCurrencyList.getChildAt(n).top
                    rvCurrencyList.scrollBy(0, top)
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Skipped while an alignment is pending. The bounds check covers the -1 that is
            // returned when no row is fully visible.
            if (!move && linearLayoutManager!!.findFirstCompletelyVisibleItemPosition() > -1
                && linearLayoutManager!!.findFirstCompletelyVisibleItemPosition() < data.size) {
                bvWordFastNavigation.setTouchIndex(data[linearLayoutManager!!.findFirstCompletelyVisibleItemPosition()].sort)
            }
        }
    }

    private fun doSave() {
        // A toast is shown instead of saving when no row has been tapped.
        if (mCurrency == null) {
            Toast.makeText(this, R.string.toast_notify_msg_1, Toast.LENGTH_SHORT).show()
            return
        }
        mIp?.saveCurrency(mCurrency!!)
    }
}
