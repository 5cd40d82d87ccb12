/*
 * Shows the user's available points and a paged list of point records, both fed by ScoreVM
 * LiveData. initData registers the observers and fetches the point count first, and each point
 * result then reloads record page 1, so records are requested only after the count arrives.
 * Scrolling to the end asks for the next page, which is appended instead of replacing the list.
 * The page number and the refresh flag are shared between requestPage and onListLoaded to choose
 * between setting and appending. Errors stop the refresh animation and offer a retry that starts
 * again from the point count.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.view.ShapeTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreRecordEntity
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.ScoreAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ScoreVM
import app.ui.host.StatusHost
import login.LoginRequired
import app.util.DensityUtil

class ScoreActivity : AppActivity(), StatusHost {

    private val viewModel by lazy { ViewModelProvider(this)[ScoreVM::class.java] }
    private var adapter: ScoreAdapter? = null
    /**
     * Page number last requested; reset to 1 on refresh and raised by one for each load-more.
     */
    private var page = 1
    /**
     * Set by requestPage and read when results arrive, so each response is applied as a
     * replacement or an append according to the latest request.
     */
    private var isRefresh = true

    companion object {

        @LoginRequired
        fun start(context: Context){
            context.startActivity(Intent(context, ScoreActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_score
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun initView() {
        setOnClickListener(findViewById(R.id.tv_score_mall),findViewById(R.id.btn_task))
        //初始化RecyclerView
        val decoration = VerticalSpaceDecoration()
        decoration.setColor(ContextCompat.getColor(this, R.color.color_F5F5F5)).setSize(resources.getDimension(R.dimen.score_record_divider)).setMargin(
            DensityUtil.dp2px(this,1F))
        findViewById<RecyclerView>(R.id.rv_score).run {
            layoutManager = LinearLayoutManager(this@ScoreActivity)
            addItemDecoration(decoration)
        }
        adapter = ScoreAdapter(null)
        findViewById<RecyclerView>(R.id.rv_score).adapter = adapter
        adapter?.setEmptyView(R.layout.layout_empty)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener { refreshLayout ->
                requestPage(false)
            }
    }

    override fun initData() {
        //用户可用积分
        viewModel.getScoreNum().observe(this) {scoreEntity->
            findViewById<TextView>(R.id.tv_score).text = scoreEntity.userPoint.toString()
            // Every point count update, including the one triggered by onRestart, reloads the
            // records from page 1.
            requestPage(true)
        }
        viewModel.getScoreRecords().observe(this) {
            onListLoaded(it)
        }
        viewModel.generalError.observe(this) {error->
            onLoadError(error)
        }
        showLoading()
        viewModel.fetchScoreNum()
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<ShapeTextView>(R.id.tv_score_mall) -> {
                ScoreMallActivity.start(this)
            }
            findViewById<Button>(R.id.btn_task) -> {
                showToast("即将开放，敬请期待！")
            }
        }

    }

    private fun onListLoaded(list : List<*>?) {
        dismissLoadingDialog()
        showComplete()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        // A null or empty page marks the end of data and blocks further load-more until a refresh
        // clears it; the adapter keeps its current rows, even on a refresh.
        if (list.isNullOrEmpty()) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            return
        }

        if (isRefresh) {
            // Example: loading pages 1 and 2 of 10 rows each leaves 20 rows, and a later refresh
            // replaces them with the new page 1.
            adapter?.setList(list as List<ScoreRecordEntity>)
        } else {
            adapter?.addData(list as List<ScoreRecordEntity>)
        }
    }
    private fun onLoadError(error: DataResult.Error) {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        showToast(error.errorMessage)
        // Retry restarts from fetchScoreNum, whose result then triggers a page-1 record request.
        showNetworkError {
            showLoading()
            viewModel.fetchScoreNum()
        }
    }

    private fun requestPage(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            page = 1
            // Clears the no-more-data state left by an earlier empty page.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            page += 1
        }
        viewModel.fetchScoreRecords(page)
    }

    override fun onRestart() {
        super.onRestart()
        viewModel.fetchScoreNum()
    }


}
