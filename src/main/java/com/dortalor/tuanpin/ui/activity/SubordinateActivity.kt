/*
 * Shows summary counts and a paged, searchable, sortable list of subordinate users, with data
 * fetched through DispenseVM. initObservers subscribes to the view model's LiveData first and then
 * starts the first stats load and page load. Search, the sort toggle, the grade tabs,
 * pull-to-refresh and load-more all funnel into loadData, which sets page and isRefresh before
 * calling searchSubordinates. Because the activity stores only the mode of the latest request, the
 * users observer reads isRefresh to decide between replacing and appending, and the error handlers
 * read it to decide whether to roll the page back.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SubordinateStatEntity
import com.dortalor.tuanpin.ui.adapter.SubordinateAdapter
import com.dortalor.tuanpin.viewmodel.DispenseVM
import login.LoginRequired

class SubordinateActivity : AppActivity() {

    /**
     * Lazily created on first access, which happens either in initObservers or in a refresh
     * callback, and scoped to this activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(DispenseVM::class.java)
    }
    private var adapter: SubordinateAdapter? = null

    /**
     * The page number last requested. loadData resets it to 1 on refresh and increments it on
     * load-more; finishLoading decrements it when a load-more fails.
     */
    private var page = 1

    /**
     * 当前选中的等级标签（1~3），作为查询参数传给接口
     */
    private var gradeType = 1

    /**
     * Toggled together with sortOrder in handleClickEvent, where isAscending true always pairs
     * with "UP".
     */
    private var isAscending = true
    private var sortOrder: String = "UP"
    /**
     * The mode of the most recent loadData call. It is read later, when that request's result or
     * error arrives.
     */
    private var isRefresh = true

    override fun getLayoutId() = R.layout.activity_subordinate

    override fun initView() {
        setOnClickListener(
            findViewById(R.id.btn_search),
            findViewById(R.id.ll_soft),
            findViewById(R.id.ll_grade1),
            findViewById(R.id.ll_grade2),
            findViewById(R.id.ll_grade3)
        )

        // Pull-to-refresh reloads both the summary counts and the first page.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.loadSubordinateStat()
            loadData(true)
        }
        // Load-more requests only the next page and leaves the counts untouched.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            loadData(false)
        }

        findViewById<RecyclerView>(R.id.rv_subordinate).layoutManager =
            LinearLayoutManager(this)
        // The adapter starts with no data, so the empty view shows until the first result arrives.
        adapter = SubordinateAdapter(null)
        findViewById<RecyclerView>(R.id.rv_subordinate).adapter = adapter
        adapter?.setEmptyView(R.layout.adapter_empty_view)
    }

    override fun initObservers() {
        // A null stats value is ignored, so the counts keep their previous text.
        viewModel.subordinateStat.observe(this, { stats ->
            stats?.let { updateStatsView(it) }
        })
        viewModel.subordinateUsers.observe(this, { entities ->
            dismissLoadingDialog()

            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            refreshLayout.finishRefresh()
            // Any null or empty result marks the list as exhausted, even on a refresh whose search
            // matches nothing. The next loadData(true) clears this flag through
            // setNoMoreData(false).
            if (entities.isNullOrEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                refreshLayout.finishLoadMore()
            }
            // A refresh replaces the rows, and setList with null clears them. A load-more appends,
            // and orEmpty turns a null result into an empty append.
            if (isRefresh) {
                adapter?.setList(entities)
            } else {
                adapter?.addData(entities.orEmpty())
            }
        })
        viewModel.errorMessage.observe(this, { message ->
            onErrorMessage(message)
        })
        viewModel.generalError.observe(this, { error ->
            onError(error)
        })
        // The loading dialog is shown only for this initial load. It is dismissed by the first
        // users result or by an error.
        showLoadingDialog()
        viewModel.loadSubordinateStat()
        loadData(true)
    }

    /**
     * The search text is read at request time, so a load-more uses whatever is currently typed,
     * even if it was edited after the last search. For example, after page 3 a load-more requests
     * page 4 with the current text, gradeType as "1" to "3", and sortOrder.
     */
    private fun loadData(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            page = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else page++
        viewModel.searchSubordinates(
            page,
            findViewById<RegexEditText>(R.id.et_search).text.toString(),
            gradeType.toString(),
            sortOrder
        )
    }

    /**
     * Writes the five counts into their views. tv_grade1 to tv_grade3 are also recoloured by
     * switchGradeTab.
     */
    private fun updateStatsView(it: SubordinateStatEntity) {
        findViewById<TextView>(R.id.tv_direct).text = it.directRecommendTotal.toString()
        findViewById<TextView>(R.id.tv_temp).text = it.teamTotal.toString()
        findViewById<TextView>(R.id.tv_grade1).text = it.expOfficerCount.toString()
        findViewById<TextView>(R.id.tv_grade2).text = it.groupBusinessCount.toString()
        findViewById<TextView>(R.id.tv_grade3).text = it.serverBusinessCount.toString()
    }

    /**
     * Tapping the tab that is already selected does nothing. Otherwise the list is cleared at once
     * so rows of the old grade are not shown while the new first page loads, and then the chosen
     * tab's number and label get price_text while the other two tabs revert.
     */
    private fun switchGradeTab(tabIndex: Int) {
        if (gradeType == tabIndex) return
        gradeType = tabIndex

        adapter?.setList(null)
        loadData(true)
        when (tabIndex) {
            1 -> {
                findViewById<TextView>(R.id.tv_grade1).setTextColor(resources.getColor(R.color.price_text))
                findViewById<TextView>(R.id.tv_str_grade1).setTextColor(resources.getColor(R.color.price_text))

                findViewById<TextView>(R.id.tv_grade2).setTextColor(resources.getColor(R.color.text))
                findViewById<TextView>(R.id.tv_str_grade2).setTextColor(resources.getColor(R.color.text_second))

                findViewById<TextView>(R.id.tv_grade3).setTextColor(resources.getColor(R.color.text))
                findViewById<TextView>(R.id.tv_str_grade3).setTextColor(resources.getColor(R.color.text_second))
            }
            2 -> {
                findViewById<TextView>(R.id.tv_grade2).setTextColor(resources.getColor(R.color.price_text))
                findViewById<TextView>(R.id.tv_str_grade2).setTextColor(resources.getColor(R.color.price_text))

                findViewById<TextView>(R.id.tv_grade1).setTextColor(resources.getColor(R.color.text))
                findViewById<TextView>(R.id.tv_str_grade1).setTextColor(resources.getColor(R.color.text_second))

                findViewById<TextView>(R.id.tv_grade3).setTextColor(resources.getColor(R.color.text))
                findViewById<TextView>(R.id.tv_str_grade3).setTextColor(resources.getColor(R.color.text_second))
            }
            3 -> {
                findViewById<TextView>(R.id.tv_grade3).setTextColor(resources.getColor(R.color.price_text))
                findViewById<TextView>(R.id.tv_str_grade3).setTextColor(resources.getColor(R.color.price_text))

                findViewById<TextView>(R.id.tv_grade2).setTextColor(resources.getColor(R.color.text))
                findViewById<TextView>(R.id.tv_str_grade2).setTextColor(resources.getColor(R.color.text_second))

                findViewById<TextView>(R.id.tv_grade1).setTextColor(resources.getColor(R.color.text))
                findViewById<TextView>(R.id.tv_str_grade1).setTextColor(resources.getColor(R.color.text_second))
            }
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        handleClickEvent(v)
    }

    private fun handleClickEvent(v: View?) {
        // Each branch compares the clicked view by identity with a looked-up view. An unmatched
        // view does nothing.
        when (v) {
            findViewById<PressAlphaTextView>(R.id.btn_search) -> {
                loadData(true)
                hideKeyboard(findViewById<RegexEditText>(R.id.et_search))
            }
            findViewById<LinearLayout>(R.id.ll_soft) -> {
                // Flips between "UP" with the up icon and "DOWN" with the down icon, and then
                // reloads from page 1 with the new order.
                if (isAscending) {
                    sortOrder = "DOWN"
                    findViewById<DrawableTextView>(R.id.dtv_sort).setRightDrawable(this, R.drawable.ic_select_down)
                } else {
                    sortOrder = "UP"
                    findViewById<DrawableTextView>(R.id.dtv_sort).setRightDrawable(this, R.drawable.ic_select_up)
                }
                isAscending = !isAscending
                loadData(true)
            }
            findViewById<LinearLayout>(R.id.ll_grade1) -> {
                switchGradeTab(tabIndex = 1)
            }
            findViewById<LinearLayout>(R.id.ll_grade2) -> {
                switchGradeTab(tabIndex = 2)
            }
            findViewById<LinearLayout>(R.id.ll_grade3) -> {
                switchGradeTab(tabIndex = 3)
            }
        }
    }

    /**
     * Shares its cleanup with onError and differs only in where the toast text comes from.
     */
    private fun onErrorMessage(it: String?) {
        dismissLoadingDialog()
        finishLoading()
        showToast(it)
    }

    private fun finishLoading() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Undoes the increment from a failed load-more so the next load-more retries the same
        // page. For example, if page 4 fails, page returns to 3. A failed refresh leaves page at
        // 1.
        if (!isRefresh) page--
    }

    private fun onError(it: DataResult.Error?) {
        dismissLoadingDialog()
        finishLoading()
        showToast(it?.errorMessage)
    }

    companion object {
        /**
         * Carries the LoginRequired annotation, while startActivityDirect performs the navigation.
         */
        @LoginRequired
        fun start(context: Context) {
            startActivityDirect(context)
        }

        /**
         * Launches with a plain explicit intent that carries no extras.
         */
        private fun startActivityDirect(context: Context) {
            context.startActivity(Intent(context, SubordinateActivity::class.java))
        }
    }

}
