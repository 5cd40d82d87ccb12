/*
 * Shows the amount and payout channel handed over by start, and offers a way back to MainActivity.
 * start stores a DrawMoneyEnum and a string under KEY_TYPE and KEY_VALUE, and initView reads them
 * back under the same keys.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.enums.DrawMoneyEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import form.ActivityStack
import kotlinx.android.synthetic.main.activity_draw_succeed.*

class DrawSucceedActivity : AppActivity() {

    companion object Starter {

        @SingleClick
        fun start(context: Context, payPlatform: DrawMoneyEnum?, payValue: String?) {
            val intent = Intent(context, DrawSucceedActivity::class.java)
            // An enum extra is stored as a Serializable, which is why initView reads it with
            // getSerializableExtra.
            intent.putExtra("KEY_TYPE", payPlatform)
            intent.putExtra("KEY_VALUE", payValue)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_draw_succeed
    }

    override fun initView() {
        val value = intent.getStringExtra("KEY_VALUE")
        // A missing value is shown as "null元", because Kotlin string templates render null as the
        // word null.
        tv_pay_num.text = "${value}元"
        val type = when (intent.getSerializableExtra("KEY_TYPE")) {
            DrawMoneyEnum.ALI_PAY -> {
                "提现方式：支付宝"
            }
            DrawMoneyEnum.WECHAT -> {
                "提现方式：微信"
            }
            DrawMoneyEnum.BANK -> {
                "提现方式：银行卡"
            }
            else -> {
                // A null or unrecognised type hides the channel row and leaves its text empty.
                tv_pay_way.gone()
                ""
            }
        }
        tv_pay_way.text = type
        btn_back.singleClick {
            ActivityStack.getInstance().startActivity(MainActivity::class.java)
        }
    }

    override fun initData() {
    }
}
