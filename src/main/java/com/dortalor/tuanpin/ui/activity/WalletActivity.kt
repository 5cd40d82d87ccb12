/*
 * Shows the wallet screen: the usable and frozen balances, a short list of balance records, and
 * buttons leading to recharge, withdrawal and record screens. Each onResume opens a loading dialog
 * and asks WalletVM for the account. When accountData arrives, the balances are filled in and only
 * then are the records requested, so the record load always follows the account fetch. The records
 * observer closes the loading dialog and switches to content. An error instead closes it, toasts
 * the message and offers a retry that starts again from the account fetch.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AccountEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.enums.RecordPageTypeEnum
import com.dortalor.tuanpin.other.VerticalSpaceDecoration
import com.dortalor.tuanpin.ui.adapter.BalanceRecordAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.WalletVM
import login.LoginRequired
import app.ui.host.StatusHost
import app.util.DensityUtil

class WalletActivity : AppActivity(), StatusHost {

    /**
     * Created on first access; ViewModelProvider keeps one WalletVM per activity, so the observers
     * registered in initData keep reading the same LiveData.
     */
    private val viewModel by lazy { ViewModelProvider(this)[WalletVM::class.java] }
    /**
     * setList is reached through a safe call, so a records list delivered while this is still null
     * is not shown.
     */
    private var balanceRecordAdapter: BalanceRecordAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_wallet

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun initData() {
        viewModel.accountData.observe(this) {
            showAccount(it)
        }
        // This observer is the normal end of a load: the dialog opened in onResume is closed here,
        // not when the account arrives.
        viewModel.walletRecords.observe(this) {
            dismissLoadingDialog()
            showContent()
            balanceRecordAdapter?.setList(it)
        }
        viewModel.generalError.observe(this) {
            onErrorResult(it)
        }
    }

    override fun initViews() {
        setOnClickListener(
            findViewById<TitleBar>(R.id.titleBar).rightView,
            findViewById<DrawableTextView>(R.id.dtv_more),
            findViewById<PressAlphaTextView>(R.id.btn_recharge),
            findViewById<PressAlphaTextView>(R.id.btn_drawMoney)
        )
        findViewById<RecyclerView>(R.id.rv_balance_record).apply {
            layoutManager = LinearLayoutManager(this@WalletActivity)
            // show separate line
            val decoration = VerticalSpaceDecoration()
            decoration.setColor(ContextCompat.getColor(this@WalletActivity, R.color.window))
                .setMargin(resources.getDimension(R.dimen.layout_padding_margin))
                .setHeight(DensityUtil.dp2px(this@WalletActivity, 1f))
            addItemDecoration(decoration)
            balanceRecordAdapter = BalanceRecordAdapter(null).also { adapter = it }
        }
        balanceRecordAdapter?.setEmptyView(R.layout.item_empty)
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Branches compare the clicked view by equality against fresh findViewById lookups, which
        // return the same instances registered in initViews.
        when (view) {
            findViewById<TitleBar>(R.id.titleBar).rightView -> {
                AccountRecordActivity.start(this, RecordPageTypeEnum.DETAIL.name)
            }

            findViewById<PressAlphaTextView>(R.id.btn_recharge) -> {
                RechargeActivity.start(this)
            }

            findViewById<PressAlphaTextView>(R.id.btn_drawMoney) -> {
                DrawMoneyActivity.start(this)
            }

            findViewById<DrawableTextView>(R.id.dtv_more) -> {
                AccountRecordActivity.start(this, RecordPageTypeEnum.RECHARGE_DRAW.name)
            }
        }
    }

    private fun loadAccount() {
        viewModel.fetchAccountData()
    }

    private fun showAccount(entity: AccountEntity) {
        findViewById<TextView>(R.id.tv_usable_balance).text = entity.userMoney
        findViewById<TextView>(R.id.tv_frozen_balance).text = entity.userMoneyFrozen
        // Records are requested only after the balances are shown, chaining the two loads.
        viewModel.loadSimpleRecords()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so balances and records refresh after the recharge
        // or withdrawal screens close.
        showLoadingDialog()
        loadAccount()
    }

    private fun onErrorResult(error: DataResult.Error) {
        dismissLoadingDialog()
        toast(error.errorMessage)
        // The retry shows the empty state, then restarts from the account fetch, which in turn
        // reloads the records.
        showNetworkError {
            showEmpty()
            loadAccount()
        }
    }

    companion object {

        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }
}
