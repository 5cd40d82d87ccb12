/*
 * Collects an after-sale request for one or more orders and submits them all in one batch. The
 * order ids come from an intent extra, and an attached order detail adds its first goods item to
 * the page. The choice and reason fields hold the form state, and the companion accessors let code
 * outside the class read and write them. SecKillOrderVM supplies the refund price and the batch
 * result. Any result closes the screen after the order lists are told to refresh.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ValueCallback
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.dortalor.base.BaseDialog
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.SecKillOrderDetailEntity
import com.dortalor.tuanpin.entity.SecKillOrderRefreshEvent
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.SaleAfterDialogAdapter
import com.dortalor.tuanpin.viewmodel.SecKillOrderVM
import com.shehuan.niv.NiceImageView
import org.greenrobot.eventbus.EventBus

/**
 * 申请售后：一个订单（订单详情）或多个订单（批量售后）一起提交。
 */
class SaleAfterActivity : AppActivity() {

    private val viewModel by lazy { ViewModelProvider(this)[SecKillOrderVM::class.java] }

    /** 售后类型选项；下标 0 为类型 1，下标 1 为类型 2（见 ChoiceListener） */
    private val choiceList = arrayListOf("退款（无需退货）", "退货退款")

    /**
     * The reason is kept as text rather than as an index, and that text is sent with the request.
     */
    private val reasonList = arrayListOf("不想要了", "商品与描述不符", "质量问题", "其他")

    /** 售后类型：1 退款（无需退货），2 退货退款 */
    private var choice = 1

    /** 所选原因，未选时为 null */
    private var reason: String? = null

    /**
     * This is filled from the intent in initData. An absent extra leaves it empty, and the count
     * line then reads 共0个订单.
     */
    private var orderIds: ArrayList<String> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_sale_after

    override fun initView() {
        findViewById<SettingBar>(R.id.sb_choice).setRightText(choiceList[0])
        setOnClickListener(
            findViewById<SettingBar>(R.id.sb_choice),
            findViewById<SettingBar>(R.id.sb_reason),
            findViewById<ImageView>(R.id.iv_add_image),
            findViewById<SubmitButton>(R.id.btn_commit)
        )
    }

    override fun initData() {
        orderIds = intent.getStringArrayListExtra(KEY_ORDER_IDS) ?: arrayListOf()
        findViewById<TextView>(R.id.tv_order_count).text = "共${orderIds.size}个订单"
        // 单个订单（从订单详情进入）显示其商品
        val goods = (intent.getSerializableExtra(KEY_ORDER) as? SecKillOrderDetailEntity)?.orderGoods?.firstOrNull()
        if (goods == null) {
            gone(findViewById<LinearLayout>(R.id.ll_goods))
        } else {
            visible(findViewById<LinearLayout>(R.id.ll_goods))
            ImageUtils.loadImage(this, findViewById<NiceImageView>(R.id.iv_goods), goods.goodsIcon)
            findViewById<TextView>(R.id.tv_goods_name).text = goods.goodsName
            findViewById<TextView>(R.id.tv_goods_spec).text = goods.gsName
        }

        viewModel.afterSalePrice.observe(this) { price ->
            val point = price?.point?.toFloatOrNull() ?: 0F
            // Points arrive as text, and null or unparsable text counts as 0. A point value of
            // "20" shows the yuan price followed by +20积分, while "0" shows the price alone.
            findViewById<TextView>(R.id.tv_refund_price).text = if (point > 0) {
                "${TextFormatter.buildYuanSpan(price?.price, 12)}+${price?.point}积分"
            } else {
                TextFormatter.buildYuanSpan(price?.price, 12)
            }
        }
        // Any result ends the flow, whatever its message: the loading dialog closes, the message
        // is toasted, a refresh event goes out over EventBus and the screen finishes.
        viewModel.batchAfterSaleResult.observe(this) { result ->
            dismissLoadingDialog()
            showToast(result?.msg)
            // 订单列表与详情随之刷新
            EventBus.getDefault().post(SecKillOrderRefreshEvent())
            finish()
        }
        // A submit failure closes the loading dialog and keeps the form open, so it can be sent
        // again.
        viewModel.confirmError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
        viewModel.generalError.observe(this) {
            showToast(it.errorMessage)
        }
        // 退款金额按单个订单查询
        if (orderIds.size == 1) {
            // This is only reached with exactly one order. With several orders no price is
            // requested, and the refund line keeps what the layout shows.
            viewModel.loadAfterSalePrice(orderIds[0])
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Views are compared by identity with fresh lookups of the four views registered in
        // initView. Any other view does nothing.
        when (view) {
            findViewById<SettingBar>(R.id.sb_choice) -> showOptions("售后类型", choiceList, ChoiceListener(this))
            findViewById<SettingBar>(R.id.sb_reason) -> showOptions("退款原因", reasonList, ReasonListener(this))
            findViewById<ImageView>(R.id.iv_add_image) -> ImageSelectActivity.start(this, SelectedImageListener(this))
            findViewById<SubmitButton>(R.id.btn_commit) -> commit()
        }
    }

    /**
     * Only a missing reason blocks submission, since choice always has a value and the remark may
     * be empty. The remark is read at the moment of the tap.
     */
    private fun commit() {
        if (reason == null) {
            showToast("请选择退款原因")
            return
        }
        showLoadingDialog()
        viewModel.batchAfterSale(orderIds, choice, reason, findViewById<EditText>(R.id.et_remark).text.toString())
    }

    /**
     * 底部选项弹窗：点一行选中，确定后把所选下标（未选为 null）交给 callback。
     */
    private fun showOptions(title: String, options: List<String>, callback: ValueCallback) {
        // A new adapter and dialog are built on every open, so the previous pick is not
        // preselected. The options are copied into a mutable list for the adapter.
        val adapter = SaleAfterDialogAdapter(options.toMutableList())
        val builder = BaseDialog.Builder<Any>(this)
        builder.setContentView(R.layout.dialog_sale_after)
        builder.setGravity(Gravity.BOTTOM)
        builder.findViewById<TextView>(R.id.tv_title).text = title
        val list = builder.findViewById<RecyclerView>(R.id.rv_option)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        builder.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            builder.dismiss()
            callback.onValueChanged(adapter.selectedPosition)
        }
        builder.show()
    }

    companion object {

        private const val KEY_ORDER = "KEY_ORDER"
        private const val KEY_ORDER_IDS = "KEY_ORDER_IDS"

        /**
         * @param allowAfterSale every caller passes true; the form does not read it
         * @param order the order when one order is applied for from its detail, else null
         * @param orderIds the orders applied for
         */
        fun start(context: Context, allowAfterSale: Boolean, order: SecKillOrderDetailEntity?, orderIds: ArrayList<String>) {
            context.startActivity(
                Intent(context, SaleAfterActivity::class.java)
                    .putExtra(KEY_ORDER, order)
                    .putStringArrayListExtra(KEY_ORDER_IDS, orderIds)
            )
        }

        /**
         * setChoice stores any Int exactly as given. commit sends that value unchanged.
         */
        fun getChoiceList(activity: SaleAfterActivity): List<String> = activity.choiceList

        fun setChoice(activity: SaleAfterActivity, choice: Int) {
            activity.choice = choice
        }

        fun getReasonList(activity: SaleAfterActivity): List<String> = activity.reasonList

        fun setReason(activity: SaleAfterActivity, reason: String) {
            activity.reason = reason
        }

        fun getReasonText(activity: SaleAfterActivity): String? = activity.reason
    }
}
