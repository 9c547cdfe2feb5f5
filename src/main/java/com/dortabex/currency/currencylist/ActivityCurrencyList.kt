/*
 * Lets the user pick a "from" and a "to" currency from a letter-indexed list and save the pair as
 * a Star record. The list is filled by calling the presenter's getCurrencyList or doSearch, and
 * the results arrive through resultRefreshList or resultSearch, which refill the data list the
 * adapter shares. Each row tap fills the side the indicator marks and moves to the other side only
 * while that side is empty. The done menu item calls save, which asks getYahoo for the joined
 * codes; resultYahoo builds a Star with the next key and sortNum from Realm and passes it to
 * saveStar, and resultOfSaveStar returns RESULT_OK and finishes. The letter bar and the scroll
 * listener share mIndex and move to bring a letter's first row to the top and keep the bar's
 * highlight in step.
 */
package com.dortabex.currency.currencylist

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.base.setClicker
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.util.BaseViewWordFastNavigation

import io.realm.Realm
import io.realm.Sort

@SuppressLint("SetTextI18n")
class ActivityCurrencyList : BaseActivity(), IC.IV, AdapterCurrencyList.OnItemClickListener, View.OnClickListener
    , BaseViewWordFastNavigation.OnWordChangeListener {
    // presenter
    private var mIp: IC.IP? = null
    // init data
    private val data: ArrayList<Currency> = ArrayList()
    private var linearLayoutManager: LinearLayoutManager? = null
    private var adapter: AdapterCurrencyList? = null
    // true左选项被选择，false右选项被选择
    private var isLeftSelected = true
    // selected currency
    private var mCurrencyFrom: Currency? = null
    private var mCurrencyTo: Currency? = null
    // mCurrencyTemp 用于交换货币时临时存放货币
    private var mCurrencyTemp: Currency? = null
    // 用于滑动的时候快速定位
    private var mIndex = 0
    // Set only when the target row lay below the visible rows; onScrolled then finishes the shift
    // to the top and clears it, and while it is set onScrollStateChanged leaves the letter bar
    // alone.
    private var move = false

    // The result is not kept here; mIp is filled only through setPresenter.
    override fun initP() {
        IP(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_currency_list
    }

    override fun getDataFromLastView() {

    }

    override fun initView(savedInstanceState: Bundle?) {

        initToolbar(this, findViewById(R.id.toolbar), getString(R.string.titleCurrencyList), true)

        // The adapter holds the same data list, so later result callbacks only refill data and
        // notify.
        adapter = AdapterCurrencyList(data, this)
        linearLayoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCurrencyList).apply {
            layoutManager = linearLayoutManager
            addItemDecoration(DividerItemDecoration(findViewById<RecyclerView>(R.id.rvCurrencyList).context, linearLayoutManager!!.orientation))
            adapter = this@ActivityCurrencyList.adapter
            addOnScrollListener(RecyclerViewListener())
        }
        findViewById<ImageView>(R.id.ivChange).setOnClickListener(this)
        findViewById<BaseViewWordFastNavigation>(R.id.bvWordFastNavigation).setOnClickListener(this)
        findViewById<BaseViewWordFastNavigation>(R.id.bvWordFastNavigation).setOnWordChangeListener(this)
        // Both header boxes go to onClick, where they switch the selected side.
        setClicker(this, findViewById(R.id.clCurrencyFrom), findViewById(R.id.clCurrencyTo))
    }

    override fun requestServer() {
        mIp?.getCurrencyList()
    }

    // Picking From first moves the indicator to To on its own, so two row taps fill both sides;
    // once both are set, further taps keep replacing the same side until a header is tapped.
    override fun itemClick(currency: Currency) {
        if (isLeftSelected) {
            setCurrency(currency, null)
            if (mCurrencyTo == null) {
                isLeftSelected = false
                indicatorAnim()
            }
        } else {
            setCurrency(null, currency)
            if (mCurrencyFrom == null) {
                isLeftSelected = true
                indicatorAnim()
            }
        }
    }

    /**
     * 设置货币的值
     */
    private fun setCurrency(currencyFrom: Currency?, currencyTo: Currency?) {
        // A null argument leaves that side untouched, which lets itemClick update one side while
        // the swap in onClick redraws both.
        if (currencyFrom != null) {
            mCurrencyFrom = currencyFrom
            findViewById<ConstraintLayout>(R.id.clCurrencyFrom).tag = mCurrencyFrom
            findViewById<ImageView>(R.id.ivFlagFromOne).apply {
                // The flag drawable is looked up by flagName; getIdentifier returns 0 when no
                // drawable has that name.
                setImageResource(resources.getIdentifier(mCurrencyFrom!!.flagName, "drawable", packageName))
            }
            findViewById<TextView>(R.id.tvCurrencyFromOne).apply {
                text = mCurrencyFrom!!.code
            }
        }
        if (currencyTo != null) {
            mCurrencyTo = currencyTo
            findViewById<ConstraintLayout>(R.id.clCurrencyTo).tag = mCurrencyTo
            findViewById<ImageView>(R.id.ivFlagToOne).apply {
                setImageResource(resources.getIdentifier(mCurrencyTo!!.flagName, "drawable", packageName))
            }
            findViewById<TextView>(R.id.tvCurrencyToOne).apply {
                text = mCurrencyTo!!.code
            }
        }
    }


    // The whole list is replaced, so notifyDataSetChanged redraws every row.
    override fun resultRefreshList(currencyList: List<Currency>) {
        data.clear()
        data.addAll(currencyList)
        adapter?.notifyDataSetChanged()
    }

    override fun setPresenter(presenter: IC.IP) {
        this.mIp = presenter
    }

    override fun showWait(show: Boolean) {
        findViewById<RelativeLayout>(R.id.cpProgressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showServerError(errorMessage: String) {
        Toast.makeText(this, R.string.toast_error_no_data, Toast.LENGTH_SHORT).show()
    }

    override fun showNetworkError() {
        Toast.makeText(this, R.string.toast_network_error, Toast.LENGTH_SHORT).show()
    }

    // Tapping the header that is already selected returns early, so the indicator animates only on
    // a real change of side.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.clCurrencyFrom -> {
                if (isLeftSelected) {
                    return
                } else {
                    isLeftSelected = true
                    indicatorAnim()
                }
            }
            R.id.clCurrencyTo -> {
                if (isLeftSelected) {
                    isLeftSelected = false
                    indicatorAnim()
                } else {
                    return
                }
            }
            R.id.ivChange -> {
                // The swap runs only when both sides are set; for example From USD and To EUR
                // become From EUR and To USD.
                if (mCurrencyFrom != null && mCurrencyTo != null) {
                    mCurrencyTemp = mCurrencyFrom
                    mCurrencyFrom = mCurrencyTo
                    mCurrencyTo = mCurrencyTemp
                    setCurrency(mCurrencyFrom, mCurrencyTo)
                    mCurrencyTemp = null
                }
            }
        }
    }

    /**
     * 动画取个巧，实现指示器的位置改变
     */
    private fun indicatorAnim() {
        // Left animates from the current offset back to 0; right moves to the title width minus
        // the indicator width, so the indicator ends flush at the right edge, e.g. 1000 px and 400
        // px give 600 px.
        if (isLeftSelected) {
            ObjectAnimator.ofFloat(findViewById<View>(R.id.indicator), "translationX",
                    findViewById<View>(R.id.indicator).translationX, 0F
            ).start()
        } else {
            ObjectAnimator.ofFloat(findViewById<View>(R.id.indicator), "translationX",
                    0F, findViewById<ConstraintLayout>(R.id.clCurrencyTitle).width.toFloat() - findViewById<View>(R.id.indicator).width
            ).start()
        }
    }


    override
    fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_currency_list, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val mSearchView = menu!!.findItem(R.id.menuSearch).actionView as SearchView
        // Ties the search view to the searchable info the system holds for this activity.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each keystroke triggers a request: clearing the query reloads the full list, and
                // any other text goes to doSearch.
                if (newText.isNullOrBlank()) {
                    requestServer()
                } else {
                    mIp?.doSearch(newText)
                }
                return true
            }

        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.itemId == android.R.id.home) {
            // Home closes the screen and the done item runs save; both still reach the superclass.
            finish()
        } else if (item.itemId == R.id.menuDone) {
            save()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun resultSearch(currencyList: List<Currency>) {
        data.clear()
        data.addAll(currencyList)
        adapter?.notifyDataSetChanged()
    }


    private fun save() {
        // Each empty side gets its own toast and stops before any request is made.
        if (mCurrencyFrom == null) {
            Toast.makeText(this, R.string.toast_currency_error_1, Toast.LENGTH_SHORT).show()
            return
        }
        if (mCurrencyTo == null) {
            Toast.makeText(this, R.string.toast_currency_error_2, Toast.LENGTH_SHORT).show()
            return
        }
        // The pair id is the two codes joined, e.g. USD and EUR give USDEUR, the same string used
        // as the Star's second argument.
        mIp?.getYahoo(mCurrencyFrom!!.code + mCurrencyTo!!.code)
    }

    override fun resultYahoo(yahooData: QuoteResponseBean) {
        // Stops if the screen is closing, or if either chosen currency is missing or reports
        // itself not valid, since the Star reads code and flagName from both.
        if (isFinishing) return
        if (mCurrencyFrom == null) return
        if (mCurrencyTo == null) return
        if (!mCurrencyFrom!!.isValid()) return
        if (!mCurrencyTo!!.isValid()) return
        // 下一个即将产生的自增长key值，以及被关注的最后一个货币对的sortNum属性的值+1
        var num = 0
        var key = 0
        // The new key comes from the highest key and sortNum from the highest sortNum, so a
        // reorder never hands out a key that is in use. With no stars saved, both stay 0. For
        // example, a highest key of 4 and a highest sortNum of 7 give key 5 and sortNum 8.
        val realm = Realm.getDefaultInstance()
        realm.where(Star::class.java)
                .sort("key", Sort.DESCENDING).findAll().firstOrNull()?.let {
                    key = it.key + 1
                }
        realm.where(Star::class.java)
                .sort("sortNum", Sort.DESCENDING).findAll().firstOrNull()?.let {
                    num = it.sortNum + 1
                }
        realm.close()
        // firstOrNull passes null as the quote when the response holds no result.
        mIp?.saveStar(Star(
                key,
                mCurrencyFrom!!.code + mCurrencyTo!!.code,
                mCurrencyFrom!!.code,
                mCurrencyFrom!!.flagName,
                mCurrencyTo!!.code,
                mCurrencyTo!!.flagName,
                yahooData.result.firstOrNull(),
                num ,
                false,
                100.0
        ))
    }


    // RESULT_OK tells the opening screen that a Star was saved before this one closes.
    override fun resultOfSaveStar(star: Star) {
        Toast.makeText(this, R.string.toast_success, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Scrolls to the first row whose sort equals the letter; with no match nothing moves.
    override fun wordChange(word: String?) {
        for (currency in data) {
            if (word == currency.sort) {
                scrollToPosition(data.indexOf(currency))
                break
            }
        }
    }

    /**
     * 滑动到指定位置
     *
     */
    private fun scrollToPosition(index: Int) {
        mIndex = index
        findViewById<RecyclerView>(R.id.rvCurrencyList).stopScroll()
        val firstPosition = linearLayoutManager!!.findFirstVisibleItemPosition()
        val lastPosition = linearLayoutManager!!.findLastVisibleItemPosition()
        // A target at or above the first visible row is put at the top by scrollToPosition alone.
        if (mIndex <= firstPosition) {
            findViewById<RecyclerView>(R.id.rvCurrencyList).scrollToPosition(mIndex)
        } else if (mIndex <= lastPosition) {
            findViewById<RecyclerView>(R.id.rvCurrencyList).scrollBy(0, findViewById<RecyclerView>(R.id.rvCurrencyList)
                    .getChildAt(mIndex - firstPosition).top)
        } else {
            // scrollToPosition only brings a lower target into view at the bottom, so move asks
            // onScrolled to finish.
            findViewById<RecyclerView>(R.id.rvCurrencyList).scrollToPosition(mIndex)
            move = true
        }
    }


    /**
     * 滑动后修正定位，并同步字母导航的选中项
     *
     */
    inner class RecyclerViewListener : RecyclerView.OnScrollListener() {
        /**
         * Runs the follow-up shift once after a far jump; exceptions are printed rather than
         * thrown so a failed lookup does not stop scrolling.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            try {
                if (move) {
                    move = false
                    val n = mIndex - linearLayoutManager!!.findFirstVisibleItemPosition()
                    // The target must be among the laid-out children; otherwise no correction is
                    // made.
                    if (n in 0..(findViewById<RecyclerView>(R.id.rvCurrencyList).childCount - 1)) {
                        val top = findViewById<RecyclerView>(R.id.rvCurrencyList).getChildAt(n).top
                        findViewById<RecyclerView>(R.id.rvCurrencyList).scrollBy(0, top)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            try {
                // findFirstCompletelyVisibleItemPosition gives -1 when no row is fully visible,
                // which the range check skips.
                if (!move) {
                    val firstPosition = linearLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                    if (firstPosition in 0 until data.size) {
                        findViewById<BaseViewWordFastNavigation>(R.id.bvWordFastNavigation).setTouchIndex(data[firstPosition].sort)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    // The presenter is destroyed and cleared before super so later mIp calls do nothing.
    override fun onDestroy() {
        mIp?.destroy()
        mIp = null
        super.onDestroy()
    }
}
