/*
 * Shows account records in three pages, each an AccountRecordFragment. The KEY_TYPE extra picks
 * the title and tab labels and is passed to every fragment: RECHARGE_DRAW gives recharge and
 * withdrawal tabs, and any other value gives income and expense tabs. A RecyclerView tab strip and
 * a ViewPager stay in step through one shared position: a tab tap moves the pager, and a page
 * change selects the tab. The title bar's right button opens a date dialog, and the chosen date
 * goes to WalletVM.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.bar.TitleBar
import com.dortalor.base.FragmentPagerAdapter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.app.AppFragment
import com.dortalor.tuanpin.entity.enums.RecordPageTypeEnum
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.ui.adapter.TabAdapter
import com.dortalor.tuanpin.ui.fragment.AccountRecordFragment
import com.dortalor.tuanpin.viewmodel.WalletVM
import app.dialog.DateDialogBuilder
import login.LoginRequired

class AccountRecordActivity : AppActivity()
    , TabAdapter.OnTabClickListener
    , ViewPager.OnPageChangeListener {
    companion object {

        @LoginRequired
        fun start(context: Context, type: String) {
            val intent = Intent(context, AccountRecordActivity::class.java)
            intent.putExtra("KEY_TYPE", type)
            context.startActivity(intent)
        }
    }

    // This default is replaced in initView before setupTabs reads it.
    private var type: String = RecordPageTypeEnum.RECHARGE_DRAW.name

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    private var tabAdapter: TabAdapter? = null

    // Built on first use and scoped to this activity through ViewModelProvider(this).
    private val viewModel: WalletVM by lazy {
        ViewModelProvider(this)[WalletVM::class.java]
    }


    override fun getLayoutId() = R.layout.account_record_activity

    override fun initView() {
        // Asserted non-null, so an intent without KEY_TYPE, such as one not built by start(),
        // makes this throw.
        val recordType = intent.getStringExtra("KEY_TYPE")!!
        this.type = recordType
        setupTabs()
        findViewById<TitleBar>(R.id.titleBar).rightView.singleClick {
            DateDialogBuilder(this)
                .setTitle("选择日期")
                .setListener { dialog, _year, month, day ->
                    viewModel.setCurrentDate("$_year-$month-$day")
                }
                .show()
        }
    }


    override fun initData() {

    }

    /**
     * 初始化分页列
     */
    private fun setupTabs() {
        tabAdapter = TabAdapter(this, 1, true)
        findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter
        // "全部" sits at position 0. Tab positions must match fragment indexes 0 to 2, because
        // onTabClick and onPageSelected pass the position straight across.
        tabAdapter?.addTab("全部")
        if (type == RecordPageTypeEnum.RECHARGE_DRAW.name) {
            setTitle("充值/提现记录")
            tabAdapter?.addTab("充值记录")
            tabAdapter?.addTab("提现记录")
        } else {
            setTitle("账单明细")
            tabAdapter?.addTab("收入记录")
            tabAdapter?.addTab("支出记录")
        }
        tabAdapter?.setOnTabClickListener(this)

        pagerAdapter = FragmentPagerAdapter(this)
        // The second argument equals the tab position, so fragment 0 is the "全部" page, fragment 1
        // the first type-specific tab and fragment 2 the second.
        pagerAdapter!!.addFragment(AccountRecordFragment.newInstance(this.type, 0))
        pagerAdapter?.addFragment(AccountRecordFragment.newInstance(this.type, 1))
        pagerAdapter?.addFragment(AccountRecordFragment.newInstance(this.type, 2))

        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
    }

    override fun onTabClick(recyclerView: RecyclerView?, position: Int): Boolean {
        findViewById<ViewPager>(R.id.viewpager).currentItem = position
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps the highlighted tab in step when the user swipes the pager instead of tapping a
        // tab.
        tabAdapter?.selectedTab = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
