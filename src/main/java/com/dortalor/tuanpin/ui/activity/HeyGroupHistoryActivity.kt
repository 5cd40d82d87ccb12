/*
 * Lists the join history of one group-buy item. The id from start is sent to HeyGroupVM on entry
 * and on every retry. Each list emission replaces the adapter's data and reveals the content. A
 * failure shows a network error whose retry repeats the request.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.host.StatusHost
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.ui.adapter.HeyGroupHistoryAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HeyGroupVM

class HeyGroupHistoryActivity : AppActivity(), StatusHost {

    companion object {
        fun start(context: Context, id: String?) {
            val intent = Intent(context, HeyGroupHistoryActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private var heyId: String = ""
    private val viewModel: HeyGroupVM by lazy { ViewModelProvider(this).get(HeyGroupVM::class.java) }
    private var adapter: HeyGroupHistoryAdapter? = null

    override fun getLayoutId() = R.layout.activity_hey_group_history

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    override fun initView() {
        // Starts with no data; the empty layout set below appears when a loaded list has no rows.
        adapter = HeyGroupHistoryAdapter(this, null)
        findViewById<RecyclerView>(R.id.rv_group_history).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter?.setEmptyView(R.layout.layout_empty)
    }

    override fun initData() {
        heyId = intent.getStringExtra("id") ?: ""
        // Requesting before observing still works, because LiveData delivers its latest value to
        // an observer once it attaches.
        loadData()
        viewModel.historyList.observe(this) { result ->
            adapter?.setList(result)
            showContent()
        }
        // Unlike the detail page, no toast is shown; the error only swaps in the retry view.
        viewModel.generalError.observe(this) { error ->
            showNetworkError {
                loadData()
            }
        }
    }

    private fun loadData() {
        showEmpty()
        viewModel.requestHistory(heyId)
    }
}
