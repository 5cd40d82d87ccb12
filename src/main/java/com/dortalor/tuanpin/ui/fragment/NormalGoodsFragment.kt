/*
 * Shows a paged, two-column goods list for one classification id taken from the fragment
 * arguments. Pull-to-refresh and load-more both go through loadPage. loadPage records the page
 * number and the request mode in shared fields before asking NormalGoodsVM for data. The result
 * and error observers read those same fields to decide whether to replace or append the list, and
 * whether to roll the page back.
 */
package com.dortalor.tuanpin.ui.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.host.StatusHost
import app.util.DensityUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.NormalGoodsListEntity
import com.dortalor.tuanpin.other.GridSpaceItemDecoration
import com.dortalor.tuanpin.ui.activity.NormalGoodsDetailActivity
import com.dortalor.tuanpin.ui.adapter.NormalGoodsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.NormalGoodsVM

class NormalGoodsFragment : AppFragment<AppActivity>(), StatusHost {

    companion object {

        /**
         * The id is stored with putSerializable and read back with getString in loadPage. A null
         * id is stored and passed to the view model as null.
         */
        fun newInstance(classifyId: String?): NormalGoodsFragment {
            val fragment = NormalGoodsFragment()
            val bundle = Bundle()
            bundle.putSerializable("classifyId", classifyId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val viewModel: NormalGoodsVM by lazy {
        ViewModelProvider(this).get(NormalGoodsVM::class.java)
    }

    private val adapter by lazy { NormalGoodsAdapter() }

    /**
     * The page is 1-based. It is advanced before a load-more request is sent and moved back if
     * that request fails.
     */
    private var page = 1

    /**
     * Records the mode of the most recent request; the result and error handlers depend on it.
     */
    private var isRefresh = true

    override fun getStatusLayout() = findViewById<StatusLayout>(R.id.layout_status)

    override fun getLayoutId() = R.layout.fragment_normal_goods

    override fun initData() {
        viewModel.goodsList.observe(this) {
            onListLoaded(it)
        }
        viewModel.generalError.observe(this) {
            onLoadError(it)
        }

        showEmpty()
        loadPage(true)
    }

    /**
     * A refresh replaces the data and a load-more appends to it. A null or empty page marks the
     * end: for example, if page 3 comes back empty, the footer shows no more data. Further
     * load-more is then blocked until a refresh calls setNoMoreData(false).
     */
    private fun onListLoaded(list: List<NormalGoodsListEntity>?) {
        showContent()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        if (isRefresh) {
            adapter.setList(list)
        } else {
            adapter.addData(list!!)
        }
        if (list == null || list.isEmpty()) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }

    }

    override fun initView() {

        // The 10 dp spacing is converted to pixels for the current screen density before it is
        // passed to the grid decoration.
        findViewById<RecyclerView>(R.id.rv_goods).layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        val spacing = DensityUtil.dp2px(requireContext(), 10F)
        findViewById<RecyclerView>(R.id.rv_goods).addItemDecoration(GridSpaceItemDecoration(spacing, true).withOffset(0))
        findViewById<RecyclerView>(R.id.rv_goods).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Items with a null or blank ngId do not open a detail screen.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            val ngId = item.ngId
            if (!ngId.isNullOrBlank()) {
                NormalGoodsDetailActivity.start(requireActivity(), ngId)
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshLayout ->
            loadPage(true)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
          refreshLayout ->
            loadPage(false)
        }
    }

    private fun onRetry(layout: StatusLayout) {
    }

    /**
     * Worked example: a refresh sets page to 1, two load-mores take it to 3, and a failed third
     * load-more brings it back to 2.
     */
    private fun loadPage(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        if (isRefresh) {
            page = 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        } else {
            page ++
        }
        viewModel.loadGoodsList(page, arguments?.getString("classifyId"))
    }

    /**
     * A failed refresh shows the network-error state. A failed load-more keeps the list, undoes
     * the page increment so the next attempt asks for the same page, and closes the footer.
     */
    private fun onLoadError(errorEntity: DataResult.Error) {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        showToast(errorEntity.errorMessage)
        if (isRefresh) {
            showNetworkError {
                onRetry(it)
            }
        } else {
            page --
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

}
