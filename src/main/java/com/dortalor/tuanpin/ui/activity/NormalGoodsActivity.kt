/*
 * Shows goods classifies as a row of tabs above a ViewPager holding one NormalGoodsFragment per
 * classify. initView builds both adapters and wires the listeners. initData subscribes to the view
 * model's classifyList and generalError before starting the load, so the first result is observed.
 * Each delivered list rebuilds every tab and fragment from scratch. Tab clicks move the pager, and
 * page changes move the tab highlight, keeping the two in step.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.NormalGoodsClassifyEntity
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.NormalGoodsFragment
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.NormalGoodsVM
import app.ui.host.StatusHost

/**
 * 适    用：普通商品列表Activity
 */
class NormalGoodsActivity: AppActivity(), StatusHost, ViewPager.OnPageChangeListener,
    TabAdapter.OnTabClickListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NormalGoodsActivity::class.java))
        }
    }

    private val viewModel by lazy { ViewModelProvider(this).get(NormalGoodsVM::class.java) }

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null
    private val fragments: MutableList<NormalGoodsFragment> = mutableListOf()

    /**
     * Pager and tab selection go back to 0 before clearing, so no old position points past a
     * shorter new list. Tabs and fragments are added in the same loop, so tab i always matches
     * fragment i. A null classifyName becomes a blank tab label.
     */
    private fun showClassifies(list: List<NormalGoodsClassifyEntity>) {
        findViewById<ViewPager>(R.id.viewpager).run {
            currentItem = 0
        }
        tabAdapter?.run {
            setSelectedPosition(0)
            clear()
        }
        fragments.clear()
        list.forEach {
            tabAdapter?.addTab(it.classifyName ?: "")
            val fragment = NormalGoodsFragment.newInstance(it.classifyId)
            fragments.add(fragment)
        }
        // An empty list shows the error state and leaves the pager adapter's fragments unchanged.
        if (fragments.isEmpty()) {
            showError()
        } else {
            showContent()
            pagerAdapter?.setFragments(fragments.toList())
        }
    }

    /**
     * Shows the message as a toast, then a network-error state whose retry action passes the
     * status layout to retryLoad.
     */
    private fun onLoadError(errorResult: DataResult.Error) {
        showToast(errorResult.errorMessage)
        showNetworkError {
            retryLoad(it)
        }
    }

    /**
     * Goes back to the empty state before reloading, as the first load in initData does.
     */
    private fun retryLoad(statusLayout: StatusLayout) {
        showEmpty()
        viewModel.loadClassifyList()
    }

    /**
     * The tab position is used directly as the page index, which relies on the matching order
     * built in showClassifies.
     */
    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        findViewById<ViewPager>(R.id.viewpager).currentItem = position
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_goods
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun initView() {
        pagerAdapter = FragmentPagerAdapter(this)
        findViewById<ViewPager>(R.id.viewpager).run {
            addOnPageChangeListener(this@NormalGoodsActivity)
        }
        tabAdapter = TabAdapter(this, 1, false).apply {
            this.setOnTabClickListener(this@NormalGoodsActivity)
        }
        findViewById<RecyclerView>(R.id.rv_tab).run {
            adapter = tabAdapter
        }
        findViewById<ViewPager>(R.id.viewpager).run {
            adapter = pagerAdapter
        }
    }

    override fun initData() {
        viewModel.run {
            // 监听数据变化
            classifyList.observe(this@NormalGoodsActivity) {
                showClassifies(it)
            }
            // 响应通用错误
            generalError.observe(this@NormalGoodsActivity) {
                onLoadError(it)
            }
        }
        // The empty state is shown until the first classify list or error arrives.
        showEmpty()
        viewModel.loadClassifyList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the tab listener so the adapter no longer refers to this activity.
        tabAdapter?.setOnTabClickListener(null)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Follows swipes, so the highlighted tab always matches the shown page.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }
}
