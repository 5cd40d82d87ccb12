/*
 * Shows one order's goods and price, which arrive as intent extras from start, and lets the user
 * either resell or send it. Each action opens a loading dialog and asks the view model to run the
 * request. Results come back through LiveData observers. On success the order detail screen is
 * closed, reopened for the same order, a refresh event is posted and this screen finishes. Errors
 * only show a toast and close the loading dialog. orderId must be set in initListeners before
 * either button can act.
 */
package com.dortalor.tuanpin.ui.activity

import app.ui.host.StatusHost
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.shehuan.niv.NiceImageView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreOrderRefreshEvent
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ResellVM
import app.dialog.MessageDialog as ConfirmDialog
import app.dialog.InputListener as ResellCallback
import app.dialog.InputDialog as ResellDialog
import form.ActivityStack
import org.greenrobot.eventbus.EventBus
import app.util2.ImageUtils
import app.util2.TextFormatter

class ResellActivity : AppActivity(), StatusHost {
	/**
	 * Created on first access and scoped to this activity, so the view model outlives
	 * configuration changes.
	 */
	private val vm: ResellVM by lazy { ViewModelProvider(this).get(ResellVM::class.java) }
	override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)
	private var orderId: String? = null

	companion object {
		/**
		 * Every value travels as an extra under a key that initListeners reads back.
		 */
		fun start(
			context: Context, id: String?,
			goodImage: String?, goodsName: String?, gsName: String?,
			orderPoint: Float?, orderTotal: Double?,
		) {
			val intent = Intent(context, ResellActivity::class.java)
			intent.putExtra("KEY_ID", id)
			intent.putExtra("KEY_GOODIMAGE", goodImage)
			intent.putExtra("KEY_GOODSNAME", goodsName)
			intent.putExtra("KEY_GSNAME", gsName)
			intent.putExtra("KEY_ORDERPOINT", orderPoint)
			intent.putExtra("KEY_ORDERTOTAL", orderTotal)
			context.startActivity(intent)
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_resell
	}

	override fun initData() {
		// Each LiveData has one handler, and whichever handler fires closes the loading dialog
		// opened before the request.
		vm.resellResult.observe(this, ::onResellResult)
		vm.sendResult.observe(this, ::onSendResult)
		vm.generalError.observe(this, ::onError)
	}

	override fun initListeners() {
		orderId = intent.getStringExtra("KEY_ID")
		// Without an id no request can be made, so the screen closes before any view is filled or
		// listener is set.
		if (orderId == null) {
			showToast("数据异常，请重试")
			finish()
			return
		}
		// Missing extras give null text for the image and title fields, and 0 for points and
		// total.
		ImageUtils.loadImage(
			this, findViewById<View>(R.id.iv_goods) as NiceImageView,
			intent.getStringExtra("KEY_GOODIMAGE")
		)
		(findViewById<View>(R.id.tv_goods_title) as TextView).text =
			intent.getStringExtra("KEY_GOODSNAME")
		(findViewById<View>(R.id.tv_goods_desc) as TextView).text =
			intent.getStringExtra("KEY_GSNAME")
		(findViewById<View>(R.id.tv_price) as TextView).text =
			TextFormatter.buildPointsSpan(
				context,
				intent.getFloatExtra("KEY_ORDERPOINT", 0f),
				intent.getDoubleExtra("KEY_ORDERTOTAL", 0.0),
				Color.BLACK
			)
		setOnClickListener(
			findViewById<TextView>(R.id.btn_send),
			findViewById<TextView>(R.id.btn_resell)
		)
	}

	@SingleClick
	override fun onClick(view: View?) {
		onButtonClick(view)
	}

	private fun onButtonClick(view: View?) {
		// Views are compared by identity against fresh lookups of the same ids, so a click on any
		// other view does nothing.
		if (view === findViewById<View>(R.id.btn_resell)) {
			ResellDialog(this)
				.setListener(InputCallback(this))
				.show()
		} else if (view === findViewById<View>(R.id.btn_send)) {
			ConfirmDialog(this)
				.setMessage("您确定要发货吗？")
				.onConfirm(::onConfirmSend)
				.show()
		}
	}

	private fun onConfirmSend(dialog: BaseDialog?) {
		showLoadingDialog()
		// The !! depends on initListeners having finished the activity when the id was missing.
		vm.sendResellCode(orderId!!)
	}

	private fun onResellResult(result: ApiResult) {
		dismissLoadingDialog()
		showToast(result.msg)
		// 这里需要刷新一下页面
		ActivityStack.getInstance().finishActivity(ScoreOrderDetailActivity::class.java)
		// The old detail screen is closed first, so only the newly started copy remains.
		ScoreOrderDetailActivity.start(this, orderId!!)
		// Lets other subscribers reload their order data.
		EventBus.getDefault().post(ScoreOrderRefreshEvent())
		finish()
	}

	/**
	 * Same flow as onResellResult, used after the send request.
	 */
	private fun onSendResult(result: ApiResult) {
		dismissLoadingDialog()
		showToast(result.msg)
		// 这里需要刷新一下页面
		ActivityStack.getInstance().finishActivity(ScoreOrderDetailActivity::class.java)
		ScoreOrderDetailActivity.start(this, orderId!!)
		EventBus.getDefault().post(ScoreOrderRefreshEvent())
		finish()
	}

	private fun onError(e: DataResult.Error) {
		showToast(e.errorMessage)
		dismissLoadingDialog()
	}

	/**
	 * Holds the activity explicitly; the entered text, even if null, and orderId are passed to the
	 * view model unchanged.
	 */
	private class InputCallback(private val activity: ResellActivity) : ResellCallback {
		override fun onSelected(s: String?) {
			activity.showLoadingDialog()
			activity.vm.submitResell(activity.orderId, s)
		}
	}
}
