/*
 * Shows one topic's detail list page by page, fetched through SecKillVM and extended each time the
 * user pulls up to load more. The arguments carry the topic id and an optional list that is handed
 * to the adapter. initData reads the id, requests page 1 and observes the view model's list and
 * error data. fetchPage sets the refreshing flag before each request, and onListLoaded uses it to
 * decide whether to replace or append. Both an item tap and its button tap open SecKillActActivity
 * with that item's saId and saImage.
 */
package com.dortalor.tuanpin.ui.fragment

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillJoinListEntity
import com.dortalor.tuanpin.entity.SecKillThemeDetailEntity
import com.dortalor.tuanpin.ui.activity.SecKillActActivity
import com.dortalor.tuanpin.ui.adapter.SecKillThemeAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillVM
import kotlinx.android.synthetic.main.fragment_seckill_theme_list_layout.*
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import app.ui.host.StatusHost

//内容列表，商品参与人模拟数据在 adapter 里
class SecKillThemeListFragment : AppFragment<AppActivity>(), OnLoadMoreListener, StatusHost {
    companion object {
        /**
         * The list may be null; it is stored under "KEY_FAKE_USERS" and read back in initView.
         */
        fun newInstance(topicId: String, list: ArrayList<SecKillJoinListEntity.SecKillJoinDataEntity>?) =
            SecKillThemeListFragment().apply {
                arguments = Bundle().apply {
                    putString("id", topicId)
                    putSerializable("KEY_FAKE_USERS", list)
                }
            }
    }

    private var adapter: SecKillThemeAdapter? = null
    private val viewModel: SecKillVM by lazy {
        ViewModelProvider(this).get(SecKillVM::class.java)
    }
    private var page  = 1
    /**
     * When true, the next result replaces the adapter data instead of being appended. fetchPage
     * sets it before every request so onListLoaded can tell which kind of request the response
     * answers.
     */
    private var refreshing = true

    //主题id
    private var topicId = ""

    private fun onListLoaded(list: List<SecKillThemeDetailEntity>?) {
        showContent()
        refresh_layout.finishRefresh()
        // A refresh replaces everything, including with null. A load-more appends only a non-null
        // list.
        if (refreshing) {
            adapter?.setList(list)
        } else {
            list?.let { adapter?.addData(it) }
        }
        // An empty or null page marks the layout as having no more data. Any other result just
        // ends the load-more, so the next pull asks for the following page.
        if (list.isNullOrEmpty()) refresh_layout.finishLoadMoreWithNoMoreData() else refresh_layout.finishLoadMore()
    }

    private fun onLoadError(e: DataResult.Error) {
        showToast(e.errorMessage)
        // The retry action on the error status starts again from page 1.
        showNetworkError { onStatusRetry(it) }
    }

    private fun onStatusRetry(layout: StatusLayout) = fetchPage(true)

    /**
     * For example, after a refresh page is 1, and two pulls then request pages 2 and 3. A retry
     * resets page to 1 and clears the no-more-data flag set in onListLoaded.
     */
    private fun fetchPage(refresh: Boolean) {
        refreshing = refresh
        if (refreshing) {
            page = 1
            refresh_layout.setNoMoreData(false)
        } else {
            page++
        }
        viewModel.loadThemeDetail(topicId, page)
    }

    override fun getStatusLayout() = layout_status

    //上拉加载下一页
    override fun onLoadMore(refreshLayout: RefreshLayout) = fetchPage(false)

    override fun getLayoutId() = R.layout.fragment_seckill_theme_list_layout
    override fun initData() {
        // A missing id becomes an empty string, which is still passed to the request as is.
        topicId = arguments?.getString("id").orEmpty()
        fetchPage(true)
        viewModel.themeDetailList.observe(this) { onListLoaded(it) }
        viewModel.generalError.observe(this) { onLoadError(it) }
    }

    override fun initView() {
        // The loading status stays until onListLoaded shows the content or onLoadError shows the
        // network error.
        showLoading()
        val list = arguments?.getSerializable("KEY_FAKE_USERS") as ArrayList<SecKillJoinListEntity.SecKillJoinDataEntity>?
        rv_secKill_theme.layoutManager = LinearLayoutManager(requireActivity())
        adapter = SecKillThemeAdapter(this, list)
        rv_secKill_theme.adapter = adapter
        rv_secKill_theme.isNestedScrollingEnabled = true
        adapter?.setEmptyView(R.layout.layout_seckill_theme_empty)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // The item at position i is cast to SecKillThemeDetailEntity. If the cast fails,
                // null id and image are passed.
                SecKillActActivity.start(this@SecKillThemeListFragment.requireActivity(),(this@SecKillThemeListFragment.adapter?.getItem(i) as? SecKillThemeDetailEntity)?.saId, (this@SecKillThemeListFragment.adapter?.getItem(i) as? SecKillThemeDetailEntity)?.saImage)
            }
        })
        // Registering this id routes button taps to the child listener below, which opens the same
        // screen as an item tap.
        adapter?.addChildClickViewIds(R.id.btn_sep_skill_theme)
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    R.id.btn_sep_skill_theme -> SecKillActActivity.start(this@SecKillThemeListFragment.requireActivity(), (this@SecKillThemeListFragment.adapter?.getItem(i) as? SecKillThemeDetailEntity)?.saId, (this@SecKillThemeListFragment.adapter?.getItem(i) as? SecKillThemeDetailEntity)?.saImage)
                }
            }
        })
        // Only a pull-up is handled here. Page 1 is requested again only from initData or a status
        // retry.
        refresh_layout.setOnLoadMoreListener(this)
    }
}
