/*
 * Shows a two-column grid of blind boxes loaded through BlindVM and opens the detail screen for a
 * tapped item. initView builds the adapter and click handling, and observeViewModel subscribes to
 * the list and error LiveData and then starts the first load. Every load, first or reload, shows
 * the loading state before the request, and either the list arriving or the error view ends it.
 */
package com.dortalor.tuanpin.ui.activity

import com.chad.library.adapter.base.listener.OnItemClickListener
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.host.StatusHost
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.BlindBoxEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.ui.adapter.BlindBoxDetailsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.BlindVM

class BlindBoxActivity : AppActivity(), StatusHost {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, BlindBoxActivity::class.java))
        }
    }

    /**
     * Feeds the adapter and ends the loading state; if the adapter has not been created yet, the
     * data is dropped but the loading state still ends.
     */
    private fun updateList(remindPrice: List<BlindBoxEntity>?) {
        adapter?.setList(remindPrice)
        showComplete()
    }

    private fun showError(e: DataResult.Error) {
        // The error view's retry goes through reload, so the loading state comes back before the
        // request is repeated.
        showNetworkError {
            // 错误界面中的 reload
            reload()
        }
        showToast(e.errorMessage)
    }

    /**
     * 页面 reload
     */
    private fun reload() {
        showLoading()
        viewModel.loadBlindBoxList()
    }

    private var adapter: BlindBoxDetailsAdapter? = null
    override fun getStatusLayout(): StatusLayout {
        return (findViewById(R.id.layout_status))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_blind_box
    }

    override fun observeViewModel() {
        val lifecycleOwner = this
        // Both observers are bound to this activity's lifecycle, so callbacks only arrive while it
        // is active.
        viewModel.blindBoxes.observe(lifecycleOwner) { list -> updateList(list) }

        viewModel.listError
            .observe(lifecycleOwner) { e -> showError(e) }


        // 加载数据
        showLoading()
        viewModel.loadBlindBoxList()
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_blindBox).layoutManager = GridLayoutManager(this, 2)
        adapter = BlindBoxDetailsAdapter(null)
        findViewById<RecyclerView>(R.id.rv_blindBox).adapter = adapter
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Reads the item by position from the activity's own adapter field and passes it,
                // possibly null, as the detail screen's extra.
                BlindBoxDetailActivity.start(
                    this@BlindBoxActivity,
                    this@BlindBoxActivity.adapter?.getItem(i)
                )
            }

        })

        // An empty list shows this layout in place of the grid.
        adapter?.setEmptyView(R.layout.item_blindbox_empty)
    }

    private val viewModel by lazy {
        ViewModelProvider(this).get(
            BlindVM::class.java
        )
    }
}
