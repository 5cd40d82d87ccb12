/*
 * Shows the user's past complaints in a RecyclerView, using the same ComplainVM as the submit
 * screen. The status layout starts in the empty state, and observeViewModel registers its
 * observers before requesting the history. A list result switches to content and hands the list to
 * the adapter. An error toasts its message and shows a network-error state whose retry requests
 * the history again.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ComplainHistoryEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.ComplainHistoryAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ComplainVM
import app.ui.host.StatusHost
import app.util.DensityUtil

class ComplainHistoryActivity : AppActivity(), StatusHost {
    private val viewModel by lazy { ViewModelProvider(this)[ComplainVM::class.java] }
    private var adapter: ComplainHistoryAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_complain_history
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById<StatusLayout>(R.id.layout_status)
    }

    override fun initViews() {
        showEmpty()
        //初始化Recycler
        val dividerItemDecoration = VerticalSpaceDecoration()
        // Dividers use the settings background color, the settings divider height as spacing, and
        // a 1dp line width converted to pixels.
        dividerItemDecoration.setColor(ContextCompat.getColor(this, R.color.settings_bg_color))
            .setSpace(resources.getDimension(R.dimen.settings_divider_height))
            .setLineWidth(DensityUtil.dp2px(this, 1f))

        findViewById<RecyclerView>(R.id.rv_complain).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_complain).addItemDecoration(dividerItemDecoration)
        adapter = ComplainHistoryAdapter()
        findViewById<RecyclerView>(R.id.rv_complain).adapter = adapter
        // The adapter's own empty view covers an empty list, because onListChanged always switches
        // the status layout to content.
        adapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun observeViewModel() {
        viewModel.historyLiveData.observe(this) { onListChanged(it) }
        viewModel.generalError.observe(this) { onError(it) }
        // The observers are attached before the load is requested.
        viewModel.loadComplainHistory()
    }

    private fun onListChanged(list: List<ComplainHistoryEntity>) {
        showContent()
        adapter?.setList(list)
    }
    private fun onError(error: DataResult.Error) {
        showToast(error.errorMessage)
        showNetworkError(this@ComplainHistoryActivity::retryLoad)
    }

    /**
     * The StatusLayout argument only matches the retry callback's signature and is not used.
     */
    private fun retryLoad(layout: StatusLayout) {
        viewModel.loadComplainHistory()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ComplainHistoryActivity::class.java))
        }

    }
}
