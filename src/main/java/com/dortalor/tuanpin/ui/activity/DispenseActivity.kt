/*
 * initData asks DispenseVM for earnings, and the earningsInfo observer fills the two totals. The
 * upgrade button shows a loading dialog and calls checkMeet. Whichever of meetChecked or
 * confirmError arrives dismisses the dialog. generalError only shows a toast. The other three
 * buttons just open their own screens.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.viewmodel.DispenseVM
import login.LoginRequired

/**
 * 分销中心: yesterday's and total earnings, the income, promotion and subordinate statistics, and
 * the star-level upgrade, which opens the application only when the server says the user meets
 * its conditions (DispenseVM.checkMeet).
 */
class DispenseActivity : AppActivity() {

    private val dispenseVM by lazy { ViewModelProvider(this)[DispenseVM::class.java] }

    companion object {
        @LoginRequired
        fun start(context: Context) {
            context.startActivity(Intent(context, DispenseActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_dispense

    override fun initView() {
        setOnClickListener(
            findViewById(R.id.dtv_income_statistics),
            findViewById(R.id.dtv_order_statistics),
            findViewById(R.id.dtv_subordinate),
            findViewById(R.id.dtv_rise_apply)
        )
    }

    override fun observeViewModel() {
        dispenseVM.earningsInfo.observe(this) {
            // A null earnings object blanks both fields.
            findViewById<TextView>(R.id.tv_yesterdayEarnings).text = it?.yesterdayEarnings
            findViewById<TextView>(R.id.tv_cumulativeEarnings).text = it?.cumulativeEarnings
        }
        dispenseVM.generalError.observe(this) { showToast(it.errorMessage) }
        dispenseVM.meetChecked.observe(this) { meet ->
            dismissLoadingDialog()
            // Only an explicit true opens the application. False or null shows the not-met toast.
            if (meet == true) RiseApplyActivity.start(this) else showToast("暂未满足星级升级条件")
        }
        dispenseVM.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
    }

    override fun initData() {
        dispenseVM.loadEarningsInfo(true)
    }

    @SingleClick
    override fun onClick(view: View?) {
        // A null view or an id not listed does nothing.
        when (view?.id) {
            R.id.dtv_income_statistics -> IncomeStatisticsActivity.start(this)
            R.id.dtv_order_statistics -> PromotionStatisticsActivity.start(this)
            R.id.dtv_subordinate -> SubordinateActivity.start(this)
            R.id.dtv_rise_apply -> {
                showLoadingDialog()
                dispenseVM.checkMeet()
            }
        }
    }
}
