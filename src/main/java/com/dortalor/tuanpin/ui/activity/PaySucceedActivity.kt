/*
 * Shows the result screen after an order is paid or redeemed, reading the order type, payment
 * time, payment channel and order id from the Intent that start builds. initData turns the channel
 * into a label, picks a branch by order type, posts that type's refresh event on the default
 * EventBus, fills the title, tip, channel and time texts, and wires the two buttons. The Intent
 * keys written in start and read in initData must stay identical, because a mismatch yields null
 * and silently takes the fallback paths. All click handlers are registered in initData, so
 * initEvent stays empty.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.hjq.bar.TitleBar
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.HeyGroupOrderRefreshEvent
import com.dortalor.tuanpin.entity.NormalOrderRefreshEvent
import com.dortalor.tuanpin.entity.ScoreOrderRefreshEvent
import com.dortalor.tuanpin.entity.SecKillOrderRefreshEvent
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.PayWayEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.singleClick
import form.ActivityStack
import org.greenrobot.eventbus.EventBus

class PaySucceedActivity : AppActivity() {

    companion object {

        /**
         * Packs the four arguments as string extras. Any of them may be null, which initData
         * treats as absent. The payment channel goes under KEY_FORM, the same key initData reads
         * it back from.
         */
        @SingleClick
        fun start(
            context: Context,
            orderType: String?,
            paymentTime: String?,
            payPlatform: String?,
            orderId: String?
        ) {
            val intent = Intent(context,
                PaySucceedActivity::class.java)
            intent.putExtra("KEY_TYPE",
                orderType)
            intent.putExtra("KEY_TIME",
                paymentTime)
            intent.putExtra("KEY_FORM",
                payPlatform)
            intent.putExtra("KEY_ID",
                orderId)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        // 获取订单类型
        val type =
            intent.getStringExtra("KEY_TYPE")
        // 订单Id
        val orderId =
            intent.getStringExtra("KEY_ID")

        // 获取支付时间
        val paymentTime =
            intent.getStringExtra("KEY_TIME")
        // 获取支付渠道
        val payFrom =
            intent.getStringExtra("KEY_FORM")

        //如果支付方式存在才显示
        var paymentTipText = ""
        // The channel is matched against enum constant names, so callers must pass name values
        // such as WX_APP_PAY. SAND_WX_LITE and WX_APP_PAY both produce the WeChat label.
        if (payFrom == PayWayEnum.BALANCE.name) {
            paymentTipText = "支付方式：余额支付"
        } else if (payFrom == PayWayEnum.SAND_WX_LITE.name ||
            payFrom == PayWayEnum.WX_APP_PAY.name
        ) {
            paymentTipText = "支付方式：微信支付"
        } else if (payFrom == PayWayEnum.SAND_ALI_PAY_H5.name) {
            paymentTipText = "支付方式：支付宝支付"
        } else if (payFrom == PayWayEnum.SAND_BANK_PAY.name) {
            paymentTipText = "支付方式：银行卡支付"
        } else {
            // A null or unrecognised channel hides the channel row and leaves paymentTipText
            // empty. The point-mall branch later uses that empty text to choose its time label.
            findViewById<TextView>(R.id.tv_pay_way).gone()
        }
        var payTipText = ""
        // A blank or missing time gives an empty time line rather than a label with nothing after
        // it.
        if (!paymentTime.isNullOrBlank()) {
            //支付时间支付成功描述
            payTipText = "支付时间：$paymentTime"
        }

        // The type string is compared with OrderTypeEnum names. A type that matches none of the
        // four branches posts no event, leaves the layout texts unchanged and attaches no click
        // handlers.
        if (type == OrderTypeEnum.ORDINARY.name) {
            // Posting the refresh event lets subscribers reload the normal order list after
            // payment.
            EventBus.getDefault()
                .post(NormalOrderRefreshEvent())
            // ActivityStack is handed the normal detail class before the button that can open a
            // new detail page is wired.
            ActivityStack.getInstance()
                .finishAllActivities(NormalOrderDetailActivity::class.java)
            // 普通订单详情
            findViewById<TitleBar>(R.id.titleBar).setTitle("支付成功")
            findViewById<TextView>(R.id.tv_success_tip).let {
                it.text = "支付成功"
            }
            findViewById<TextView>(R.id.tv_pay_way).let {
                it.text =
                    paymentTipText
            }
            findViewById<TextView>(R.id.tv_pay_time).let {
                it.text =
                    payTipText
            }
            findViewById<AppCompatButton>(R.id.btn_look).let {
                it.text = "查看订单"
            }
            findViewById<AppCompatButton>(R.id.btn_back).let {
                it.text = "返回首页"
            }

            // The detail page opens only when an order id was passed, but finish runs either way,
            // so a null id just closes this screen.
            findViewById<AppCompatButton>(R.id.btn_look).singleClick {
                orderId?.let {
                    NormalOrderDetailActivity.start(
                        this, it
                    )
                }
                finish()
            }
            // Back delegates entirely to ActivityStack with MainActivity and does not call finish
            // here, unlike the point-mall branch.
            findViewById<AppCompatButton>(R.id.btn_back).singleClick {
                ActivityStack.getInstance()
                    .finishAllActivities(MainActivity::class.java)
            }
        } else if (type == OrderTypeEnum.HEY_GROUP.name) {
            // 通知列表刷新
            EventBus.getDefault()
                .post(HeyGroupOrderRefreshEvent())
            // This follows the same flow as the normal-order branch. Only the event posted and the
            // detail activity used are different.
            ActivityStack.getInstance()
                .finishAllActivities(HeyGroupOrderDetailActivity::class.java)
            // 嘿团订单详情
            findViewById<TitleBar>(R.id.titleBar).setTitle("支付成功")
            findViewById<TextView>(R.id.tv_success_tip).let {
                it.text = "支付成功"
            }

            findViewById<TextView>(R.id.tv_pay_way).let {
                it.text =
                    paymentTipText
            }
            findViewById<TextView>(R.id.tv_pay_time).let {
                it.text =
                    payTipText
            }
            findViewById<AppCompatButton>(R.id.btn_look).let {
                it.text = "查看订单"
            }
            findViewById<AppCompatButton>(R.id.btn_back).let {
                it.text = "返回首页"
            }
            findViewById<AppCompatButton>(R.id.btn_look).singleClick {
                orderId?.let {
                    HeyGroupOrderDetailActivity.start(
                        this, it
                    )
                }
                finish()
            }
            findViewById<AppCompatButton>(R.id.btn_back).singleClick {
                ActivityStack.getInstance()
                    .finishAllActivities(MainActivity::class.java)
            }
        } else if (type == OrderTypeEnum.SEC_KILL.name) {
            // 通知列表刷新
            EventBus.getDefault()
                .post(SecKillOrderRefreshEvent())
            // This matches the other detail branches, using the seckill refresh event and
            // SecKillOrderDetailActivity.
            ActivityStack.getInstance()
                .finishAllActivities(SecKillOrderDetailActivity::class.java)
            // 秒杀订单详情
            findViewById<TitleBar>(R.id.titleBar).setTitle("支付成功")
            findViewById<TextView>(R.id.tv_success_tip).let {
                it.text = "支付成功"
            }

            findViewById<TextView>(R.id.tv_pay_way).let {
                it.text =
                    paymentTipText
            }
            findViewById<TextView>(R.id.tv_pay_time).let {
                it.text =
                    payTipText
            }
            findViewById<AppCompatButton>(R.id.btn_look).let {
                it.text = "查看订单"
            }
            findViewById<AppCompatButton>(R.id.btn_back).let {
                it.text = "返回首页"
            }
            findViewById<AppCompatButton>(R.id.btn_look).singleClick {
                orderId?.let {
                    SecKillOrderDetailActivity.start(
                        this, it
                    )
                }
                finish()
            }
            findViewById<AppCompatButton>(R.id.btn_back).singleClick {
                ActivityStack.getInstance()
                    .finishAllActivities(MainActivity::class.java)
            }
        } else if (type == OrderTypeEnum.POINT_MALL.name) {
            // 通知列表刷新
            EventBus.getDefault()
                .post(ScoreOrderRefreshEvent())
            // Point-mall orders use exchange wording in the title and tip, and make no
            // ActivityStack call before wiring the buttons.
            findViewById<TitleBar>(R.id.titleBar).setTitle("兑换成功")
            findViewById<TextView>(R.id.tv_success_tip).let {
                it.text = "兑换成功"
            }
            findViewById<TextView>(R.id.tv_pay_way).let {
                it.text =
                    paymentTipText
            }
            // The time text built earlier is discarded and rebuilt, with a label chosen by whether
            // a channel label exists.
            payTipText = ""
            //时间提示
            if (paymentTipText.isBlank()) {
                if (!paymentTime.isNullOrBlank()) {
                    //支付时间支付成功描述
                    payTipText = "支付时间：$paymentTime"
                }
            } else {
                if (!paymentTime.isNullOrBlank()) {
                    //兑换时间支付成功描述
                    payTipText = "兑换时间：$paymentTime"
                }
            }

            findViewById<TextView>(R.id.tv_pay_time).let {
                it.text =
                    payTipText
            }
            findViewById<AppCompatButton>(R.id.btn_look).let {
                it.text = "查看兑换记录"
            }

            findViewById<AppCompatButton>(R.id.btn_back).let {
                it.text = "返回积分商城"
            }
            findViewById<AppCompatButton>(R.id.btn_look).singleClick {
                orderId?.let {
                    ScoreOrderDetailActivity.start(
                        this, it
                    )
                }
                finish()
            }
            // Opens the score mall and finishes this screen, instead of the ActivityStack call the
            // other branches use.
            findViewById<AppCompatButton>(R.id.btn_back).singleClick {
                ScoreMallActivity.start(this)
                finish()
            }
        }
    }

    /**
     * Every id looked up in initData must exist in this layout, because the findViewById results
     * are used without null checks.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_pay_succeed
    }

    /**
     * Left empty because all listeners are attached inside the branches of initData.
     */
    override fun initEvent() {
    }

}
