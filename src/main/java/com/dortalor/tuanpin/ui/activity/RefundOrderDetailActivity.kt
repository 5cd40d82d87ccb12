/*
 * Shows one after-sale refund request and lets the user cancel it, copy its number, open the
 * send-back screen or contact service. The launching Intent carries the request id, initView
 * stores it, and observeViewModel starts the load with it, so the load relies on initView having
 * run first. The loaded entity is rendered by bindEntity, which first hides every optional panel
 * and button, then shows the ones for the current status and picks a progress step from the status
 * and return type. A cancel passes through a confirm dialog and a loading dialog to the view
 * model; success closes the screen, while a load failure shows a retry state that reloads the same
 * id.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.MessageDialog
import app.dialog.ServiceDialog
import app.ui.host.StatusHost
import app.util2.CommonUtils
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.hjq.shape.layout.ShapeConstraintLayout
import com.hjq.shape.layout.ShapeLinearLayout
import com.shehuan.niv.NiceImageView
import com.dortalor.base.BaseDialog
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillSaleAfterDetailEntity
import com.dortalor.tuanpin.entity.enums.SaleAfterStatusEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.ScheduleAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillOrderVM

/**
 * 退款详情
 */
class RefundOrderDetailActivity : AppActivity(), StatusHost {

    /**
     * Created on first use; a ViewModelProvider bound to this activity hands back the same
     * SecKillOrderVM across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this)[SecKillOrderVM::class.java] }

    /*售后id*/
    private var refundId: String? = null

    companion object Launcher {

        /**
         * The id goes under "KEY_ID", the key initView reads back; a null id is passed through and
         * is then used as-is for the load and the cancel request.
         */
        fun start(context: Context, id: String?) {
            context.startActivity(Intent(context, RefundOrderDetailActivity::class.java).apply {
                putExtra("KEY_ID", id)
            })
        }
    }

    override fun getStatusLayout(): StatusLayout = findViewById<StatusLayout>(R.id.layout_status)

    override fun getLayoutId(): Int {
        return R.layout.activity_refund_order_detail
    }

    override fun observeViewModel() {
        // Detail and cancel each report errors on their own stream, so a failed cancel only shows
        // a toast, while a failed load swaps the content for the retry state.
        viewModel.afterSaleDetail.observe(this, ::onDetailLoaded)
        viewModel.cancelAfterSaleResult.observe(this, ::onCancelResult)
        viewModel.confirmError.observe(this, ::onCancelError)
        viewModel.generalError.observe(this, ::onDetailError)
        // Starts the load with the refundId that initView read from the Intent.
        viewModel.loadAfterSaleDetail(refundId)
    }

    override fun initView() {
        refundId = intent.getStringExtra("KEY_ID")
        // Horizontal so the progress steps sit in one row.
        findViewById<RecyclerView>(R.id.rv_schedule).layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )
        // All four views share onClick, which tells them apart by comparing the clicked view with
        // a fresh lookup of each id.
        setOnClickListener(findViewById(R.id.btn_cancel_apply), findViewById(R.id.btn_send_msg), findViewById(R.id.tv_refundNo_copy), findViewById(R.id.dtv_service))
    }

    /**
     * Type codes compared with entity.oasType; only 2 counts as a return, so in tv_type and
     * bindSchedule any other value, null included, is shown as refund-only.
     */
    private val typeReturnGoods = 2//退货退款
    private val typeRefundOnly = 1//退款不退货

    /**
     * The step number given to ScheduleAdapter counts into these labels: 4 for a return, 3 for
     * refund-only.
     */
    private val returnGoodsSteps = arrayListOf("提交申请", "商家审核", "寄回商品", "退款完成")

    private val refundOnlySteps = arrayListOf("提交申请", "商家审核", "退款完成")

    @SingleClick
    override fun onClick(view: View?) {
        if (view == findViewById<TextView>(R.id.btn_cancel_apply)) {
            // Cancelling only happens after the user confirms, since the dialog warns that a
            // request can be submitted only once.
            MessageDialog(this@RefundOrderDetailActivity)
                .setTitle("确认撤销售后申请？")
                .setMessage("该商品只有一次提交售后申请的机会， 撤销后不可再提交售后申请")
                .onConfirm { dialog ->
                    cancelApply(dialog)
                }.show()
        } else if (view == findViewById<TextView>(R.id.btn_send_msg)) {
            SendBackActivity.start(this@RefundOrderDetailActivity)
        } else if (view == findViewById<TextView>(R.id.tv_refundNo_copy)) {
            // Copies the text shown in tv_refund_no, which bindEntity fills with oasId; the toast
            // is shown without checking the copy.
            CommonUtils.copyToClipboard(
                this@RefundOrderDetailActivity,
                findViewById<TextView>(R.id.tv_refund_no).text.toString()
            )
            showToast("复制成功")
        } else if (view == findViewById<DrawableTextView>(R.id.dtv_service)) {
            ServiceDialog(this@RefundOrderDetailActivity).show()
        }
    }

    /**
     * On success the screen closes instead of reloading, after dropping the loading dialog that
     * cancelApply opened.
     */
    private fun onCancelResult(result: ApiResult) {
        dismissLoadingDialog()
        showToast(result.msg)
        finish()
    }

    /**
     * A null entity still binds: every field goes through safe calls, the price becomes empty, and
     * no status branch matches.
     */
    private fun onDetailLoaded(entity: SecKillSaleAfterDetailEntity?) {
        bindEntity(entity)
        showContent()
    }

    private fun onCancelError(e: DataResult.Error) {
        dismissLoadingDialog()
        showToast(e.errorMessage)
    }

    /**
     * The load shows no loading dialog, so there is none to dismiss; retry reloads the same
     * refundId.
     */
    private fun onDetailError(e: DataResult.Error) {
        showToast(e.errorMessage)
        showNetworkError {
            viewModel.loadAfterSaleDetail(refundId)
        }
    }

    /**
     * 撤销售后申请
     */
    private fun cancelApply(dialog: BaseDialog?) {
        // The loading dialog stays up until onCancelResult or onCancelError dismisses it.
        showLoadingDialog()
        viewModel.cancelAfterSale(refundId)
    }

    private fun bindEntity(entity: SecKillSaleAfterDetailEntity?) {
        // Null or unparsable amounts count as 0. Example: money "9.90" and points "100" give the
        // yuan span plus "+100积分"; money "0" and points "50" give "50积分"; both 0 give "".
        val oasPoint = entity?.oasPoint?.toFloatOrNull() ?: 0F
        val oasMoney = entity?.oasMoney?.toFloatOrNull() ?: 0F
        val ssp = if (oasPoint > 0 && oasMoney > 0) {
            "${TextFormatter.buildYuanSpan(entity?.oasMoney, 12)}+${entity?.oasPoint}积分"
        } else if (oasPoint > 0) {
            entity?.oasPoint + "积分"
        } else if (oasMoney > 0) {
            TextFormatter.buildYuanSpan(entity?.oasMoney, 12)
        } else {
            ""
        }
        ImageUtils.loadImage(this, findViewById<NiceImageView>(R.id.iv_goods), entity?.imageUrl)

        findViewById<TextView>(R.id.tv_orderTitle).text = entity?.goodsName
        findViewById<TextView>(R.id.tv_orderDesc).text = entity?.gsName
        findViewById<TextView>(R.id.tv_original_price).text = ssp
        // Hides all optional views and shows the schedule first, so each status branch below only
        // turns on what it needs, and a status matched by no branch leaves them all hidden.
        findViewById<ShapeConstraintLayout>(R.id.cl_status_tip).gone()
        findViewById<ShapeLinearLayout>(R.id.ll_status_refund).gone()
        findViewById<ShapeLinearLayout>(R.id.ll_refund_address).gone()
        findViewById<TextView>(R.id.btn_cancel_apply).gone()
        findViewById<TextView>(R.id.btn_send_msg).gone()
        findViewById<RecyclerView>(R.id.rv_schedule).visible()
        findViewById<TextView>(R.id.tv_refund_no).text = entity?.oasId
        findViewById<TextView>(R.id.tv_type).text =
            if (entity?.oasType == typeReturnGoods) "退货退款" else "退款（无需退货）"
        findViewById<TextView>(R.id.tv_refund_reason).text = entity?.oasReason
        findViewById<TextView>(R.id.tv_apply_time).text = entity?.oasTime
        findViewById<TextView>(R.id.tv_explain).text = entity?.oasRemark
        // The refund always goes to the account balance, so this text is fixed.
        findViewById<TextView>(R.id.tv_refund_account).text = "账户余额"
        findViewById<TextView>(R.id.tv_refund_time).text = entity?.oasRefundTime
        findViewById<TextView>(R.id.tv_refund_sum).text = ssp
        // Status values come from SaleAfterStatusEnum; each branch sets the texts, the visible
        // panels and the step.
        when (entity?.oasStatus) {
            SaleAfterStatusEnum.WAIT_AUDIT.value -> {
                findViewById<TextView>(R.id.tv_status).text = "请等待商家处理"
                findViewById<TextView>(R.id.tv_status_desc).text = "您已成功发起退款申请，请耐心等待商家处理"
                // The hint depends on the type: a return must be shipped back after approval,
                // while refund-only is paid directly.
                if (entity?.oasType == typeReturnGoods) {
                    findViewById<TextView>(R.id.tv_status_tip).text =
                        "商家同意后，请按照给出的退货地址退货，并填写退货运单号进行提交；如商家拒绝，请自行与平台联系"
                } else {
                    findViewById<TextView>(R.id.tv_status_tip).text =
                        "商家同意，系统将退款给你；如商家拒绝，请自行与平台联系"
                }
                findViewById<ShapeConstraintLayout>(R.id.cl_status_tip).visible()
                findViewById<TextView>(R.id.btn_cancel_apply).visible()
                // Step 1, the merchant has not reviewed yet; cancelling is still allowed here.
                bindSchedule(entity?.oasType, 1)
            }
            SaleAfterStatusEnum.WAIT_SEND_BACK.value -> {
                findViewById<TextView>(R.id.tv_status).text = "请寄回商品"
                findViewById<TextView>(R.id.tv_status_desc).text = "商家已同意退货申请，请寄回商品并提交物流信息"
                findViewById<TextView>(R.id.tv_status_tip).text =
                    "未与商家协商一致，请勿使用到付或平邮，以免商家拒收。 请填写真实的物流信息，逾期未填写，申请将自动关闭"
                findViewById<ShapeConstraintLayout>(R.id.cl_status_tip).visible()
                // Only at this status can the user open the send-back screen, next to the return
                // address panel.
                findViewById<ShapeLinearLayout>(R.id.ll_refund_address).visible()
                findViewById<TextView>(R.id.btn_send_msg).visible()
                findViewById<TextView>(R.id.btn_cancel_apply).visible()
                // Step 2: the merchant has approved and the goods are not yet shipped.
                bindSchedule(entity?.oasType, 2)
            }
            SaleAfterStatusEnum.WAIT_REFUND.value -> {
                findViewById<TextView>(R.id.tv_status).text = "待商家退款"
                if (entity?.oasType == typeReturnGoods) {
                    findViewById<TextView>(R.id.tv_status_desc).text = "商品已寄回，请等待商家收货并退款"
                    findViewById<TextView>(R.id.tv_status_tip).text = "如果商家收到货并验货无误，将操作退款给你。"
                } else {
                    findViewById<TextView>(R.id.tv_status_desc).text =
                        "商家已审核通过，退款将会退到您的账户余额，请耐心等候"
                    findViewById<TextView>(R.id.tv_status_tip).text = "如有问题，请自行与平台联系"
                }
                findViewById<ShapeConstraintLayout>(R.id.cl_status_tip).visible()
                findViewById<ShapeLinearLayout>(R.id.ll_refund_address).visible()
                // Step 3 is the third label: 寄回商品 for a return, 退款完成 for refund-only.
                bindSchedule(entity?.oasType, 3)
            }
            SaleAfterStatusEnum.DONE.value -> {
                // This branch sets no status text; the refund panel is shown instead.
                findViewById<ShapeLinearLayout>(R.id.ll_status_refund).visible()
                // Marks the last step: 3 for refund-only (type 1), 4 otherwise.
                val step = if (entity?.oasType == typeRefundOnly) 3 else 4
                bindSchedule(entity?.oasType, step)
            }
            SaleAfterStatusEnum.REFUND_FAIL.value -> {
                findViewById<TextView>(R.id.tv_status).text = "商家审核不通过"
                findViewById<TextView>(R.id.tv_status_desc).text =
                    "不通过原因：${entity?.oasAuditingRemark}"
                findViewById<TextView>(R.id.tv_status_tip).text = "如有问题，请自行与平台联系"
                findViewById<ShapeConstraintLayout>(R.id.cl_status_tip).visible()
                // Step 2, because the request stopped at the merchant review.
                bindSchedule(entity?.oasType, 2)
            }
            SaleAfterStatusEnum.CANCELED.value -> {
                findViewById<TextView>(R.id.tv_status).text = "售后关闭"
                findViewById<TextView>(R.id.tv_status_desc).text =
                    "撤销时间：${entity?.oasCancelTime}"
                findViewById<TextView>(R.id.tv_status_tip).text = "您已撤销本次售后申请，如有问题未解决，请自行与平台联系"
                findViewById<ShapeConstraintLayout>(R.id.cl_status_tip).visible()
                // A cancelled request shows no progress, so the schedule hidden earlier is not
                // shown again.
                findViewById<RecyclerView>(R.id.rv_schedule).gone()
            }
        }
    }

    /**
     * index：当前进度 1，2，3，4
     */
    private fun bindSchedule(type: Int?, index: Int) {
        // Each call builds a new adapter; a null or unknown type gets the three refund-only
        // labels.
        if (type != typeReturnGoods) {
            findViewById<RecyclerView>(R.id.rv_schedule).adapter =
                ScheduleAdapter(refundOnlySteps, index)
        } else {
            findViewById<RecyclerView>(R.id.rv_schedule).adapter =
                ScheduleAdapter(returnGoodsSteps, index)
        }
    }
}
