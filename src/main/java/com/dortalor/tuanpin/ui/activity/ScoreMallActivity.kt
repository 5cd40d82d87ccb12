/*
 * Shows a pageable list of goods from ScoreVM next to the user's point balance, and lets the user
 * open a goods detail, open the record list or start an exchange. Pull-to-refresh and load-more
 * both go through loadData, which sets page and isRefresh before asking the view model. The
 * scoreGoodsList2 observer then reads isRefresh to decide whether to replace or append. An
 * exchange tap stores the row in selectedEntity, and the booleanResult observer later uses that
 * stored row to open the order commit screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.shape.view.ShapeTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ApiBooleanResult
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.ui.adapter.ScoreMallAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ScoreVM
import app.ui.host.StatusHost
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import login.LoginRequired
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshEvent
import com.chad.library.adapter.base.listener.OnItemChildClickListener

class ScoreMallActivity : AppActivity(), StatusHost, OnRefreshListener, OnLoadMoreListener {
    private val viewModel by lazy { ViewModelProvider(this).get(ScoreVM::class.java) }
    private var adapter: ScoreMallAdapter? = null
    /**
     * Page sent to fetchGoodsDetailById. A refresh resets it to 1 and each load-more adds one, so
     * a refresh followed by two load-mores requests pages 1, 2 and 3.
     */
    private var page = 1
    /**
     * The list observer reads this when a response arrives, so it holds whatever the latest
     * loadData call set.
     */
    private var isRefresh = true
    override fun getLayoutId(): Int {
        return R.layout.activity_score_mall
    }

    override fun initView() {
        setOnClickListener(findViewById<ShapeTextView>(R.id.tv_score_record))
        adapter = ScoreMallAdapter(null)
        findViewById<RecyclerView>(R.id.rv_score_mall).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_score_mall).adapter = adapter
        // The lambda's own adapter parameter shadows the field, so the row is read through
        // this.adapter. A null row passes a null pgId to the detail screen.
        adapter?.setOnItemClickListener { adapter, view, position ->
            // 处理列表项点击事件
            val entity =
                this.adapter?.data?.get(position)
            ScoreGoodsDetailActivity.start(this, entity?.pgId)
        }
        adapter?.setEmptyView(R.layout.empty_content)
        // Registering btn_exchange routes its taps to the child click listener below rather than
        // to the row click listener.
        adapter?.addChildClickViewIds(R.id.btn_exchange)
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.btn_exchange -> {
                        // Kept in a field because the exchange answer arrives later through
                        // booleanResult, which needs this row to pass on.
                        selectedEntity = this@ScoreMallActivity.adapter?.data?.get(position)
                        showLoadingDialog()
                        viewModel.fetchBooleanResult(selectedEntity?.pgId)
                    }
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        // 观察数据变化
        viewModel.scoreGoodsList2.observe(this, Observer { goodsList ->
            showContent()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // On refresh the list is replaced, so an empty first page shows the empty view set in
            // initView. Otherwise the page is appended.
            if (isRefresh) {
                adapter?.setList(goodsList)
            } else {
                adapter?.addData(goodsList)
            }
            // A null or empty page switches the footer to no-more-data until loadData(true) clears
            // it again.
            if (goodsList.isNullOrEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
        // Both error observers close the loading dialog and stop both the refresh and load-more
        // indicators, so neither spinner keeps running.
        viewModel.confirmError.observe(this) { error ->
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            showToast(error.errorMessage)
        }
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            showToast(error.errorMessage)
            // Retry shows the empty state and reloads from page 1, because loadData defaults to
            // refresh.
            showNetworkError {
                showEmpty()
                loadData()
            }
        }
        viewModel.scoreNum.observe(this) { data ->
            findViewById<TextView>(R.id.tv_score).text = data.userPoint.toString()
        }
        viewModel.booleanResult.observe(this) { result: ApiBooleanResult ->
            dismissLoadingDialog()
            // Only an explicit false blocks the exchange. True or null data opens the order commit
            // screen with the row stored at tap time.
            if (result.data == false) {
                showToast("积分不足，无法兑换")
            }else{

                ScoreOrderCommitActivity.start(this, null, selectedEntity)
            }
        }

        // The observers are registered above this point, so the first page and balance responses
        // reach them.
        showEmpty()
        loadData(true)
        viewModel.fetchScoreNum()
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<ShapeTextView>(R.id.tv_score_record) -> {
                ScoreOrderListActivity.start(this)
            }

            else -> {}
        }
    }

    /**
     * isRefresh must be set before the request because the list observer depends on it.
     * setNoMoreData(false) turns load-more back on after an earlier empty page.
     */
    private fun loadData(refresh: Boolean = true) {
        isRefresh = refresh
        if (refresh) {
            page = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            page += 1
        }
        viewModel.fetchGoodsDetailById(page)
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun onRefresh(refreshLayout: RefreshEvent) {
        // 刷新
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshEvent) {
        loadData(false)
    }

    override fun onRestart() {
        super.onRestart()

        // Returning to this screen refetches only the point balance; the goods list keeps its
        // current pages.
        viewModel.fetchScoreNum()
    }

    private var selectedEntity: ScoreGoodsListEntity? = null
    /**
     * 跳转到当前页面
     */
    companion object {
        @LoginRequired
        fun start(context: Context) {
            val intent = Intent(context, ScoreMallActivity::class.java)
            context.startActivity(intent)
        }
    }
}
