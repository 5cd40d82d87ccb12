/*
 * Loads a seckill product's detail, participant list and view count in parallel, and shows a retry
 * screen on a general error. The button acts on the session state at the moment of the tap. While
 * the session runs, the tap fetches the spec list, which opens a spec dialog whose submission
 * leads to the order page. Otherwise the tap schedules a reminder alarm. The session time, the ids
 * and the loaded detail are kept in fields that the dialog and the reminder read.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.host.StatusHost
import app.util.DateUtils
import app.util2.TextFormatter
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.GoodsSelectSpecEntity
import com.dortalor.tuanpin.entity.SecKillGoodsDetailEntity
import com.dortalor.tuanpin.entity.SecKillGoodsJoinEntity
import com.dortalor.tuanpin.entity.SecKillSpecEntity
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.service.AlarmManageService
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.dortalor.tuanpin.ui.adapter.SecKillGoodsBannerAdapter
import com.dortalor.tuanpin.ui.adapter.SpecificationDialogAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.SecKillVM
import com.youth.banner.Banner
import java.util.Calendar

/**
 * 秒杀商品详情：轮播图、价格、参与人、规格选择后下单；场次未开始时设置开抢提醒。
 */
class SecKillGoodsDetailActivity : AppActivity(), StatusHost,
    SpecificationDialogAdapter.SpecificationSelectListener {

    companion object {
        /**
         * initData reads these extras back. Missing ids become empty strings, and a missing time
         * stays null.
         */
        fun start(context: Context, saId: String?, goodsId: String?, time: String?) {
            val intent = Intent(context, SecKillGoodsDetailActivity::class.java)
            intent.putExtra("KEY_SAID", saId)
            intent.putExtra("KEY_GOODS_ID", goodsId)
            intent.putExtra("KEY_TIME", time)
            context.startActivity(intent)
        }
    }

    private val viewModel: SecKillVM by lazy { ViewModelProvider(this)[SecKillVM::class.java] }
    private var saId = ""
    private var goodsId = ""
    // 场次开始时间 "HH:mm"
    private var time: String? = null
    /**
     * This is null until the first detail arrives, and onClick ignores taps until then.
     */
    private var goodsDetail: SecKillGoodsDetailEntity? = null
    /**
     * loadDefaultAddress fills this field. It may still be null when the order page opens.
     */
    private var address: AddressEntity? = null
    private var selectedSpecs: ArrayList<GoodsSelectSpecEntity>? = null
    /**
     * The dialog is kept so the spec-result observer can close the dialog that submitted.
     */
    private var specDialog: BaseDialog.Builder<*>? = null

    override fun getLayoutId(): Int = R.layout.activity_seckill_goods_detail

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    override fun initView() {
        setOnClickListener(findViewById<Button>(R.id.btn_seckill_commit))
    }

    override fun initData() {
        saId = intent.getStringExtra("KEY_SAID").orEmpty()
        goodsId = intent.getStringExtra("KEY_GOODS_ID").orEmpty()
        time = intent.getStringExtra("KEY_TIME")
        viewModel.goodsDetail.observe(this) { showDetail(it) }
        viewModel.addressLiveData.observe(this) { address = it }
        viewModel.numData.observe(this) {
            findViewById<TextView>(R.id.tv_hot_look).text = "${it.times ?: 0}人看过"
        }
        viewModel.goodsJoinList.observe(this) { showJoinList(it) }
        viewModel.goodsJoinError.observe(this) { showToast(it.errorMessage) }
        viewModel.specList.observe(this) { showSpecDialog(it) }
        // A successful spec submission closes the dialog and passes the result, together with the
        // name, icon and current address, to the order page.
        viewModel.goodsSpecMsg.observe(this) {
            specDialog?.dismiss()
            SecKillOrderCommitActivity.start(this, it.sasId, goodsDetail?.goodsName, goodsDetail?.goodsIcon, address, it)
        }
        viewModel.confirmError.observe(this) { showToast(it.errorMessage) }
        // A general error from any of the three loads replaces the content with a retry view that
        // runs all three loads again.
        viewModel.generalError.observe(this) { showLoadError(it) }
        loadData()
    }

    private fun loadData() {
        showLoading()
        viewModel.loadGoodsDetail(saId, goodsId)
        viewModel.loadGoodsJoinList(saId)
        viewModel.loadNum(saId)
    }

    private fun showLoadError(e: DataResult.Error) {
        showToast(e.errorMessage)
        showNetworkError { loadData() }
    }

    private fun showDetail(detail: SecKillGoodsDetailEntity) {
        showContent()
        goodsDetail = detail
        // The default address is requested each time a detail is delivered, so a retry loads it
        // again.
        viewModel.loadDefaultAddress()
        // 轮播图按序号排列
        val slides = detail.goodsSs?.sortedBy { it.goodsSlideSeq }?.mapNotNull { it.goodsSlideLink } ?: listOf()
        val banner = findViewById<Banner<String, FitBannerImageAdapter<String>>>(R.id.banner_detail_header)
        banner.addBannerLifecycleObserver(this)
        // Null links are dropped, and slides with sequence numbers 3, 1, 2 show in the order 1, 2,
        // 3.
        banner.setAdapter(SecKillBannerAdapter(banner, slides))
        findViewById<TextView>(R.id.tv_goods_title).text = detail.goodsName
        findViewById<TextView>(R.id.tv_goods_remark).text = detail.goodsRemark
        // The shown price is sagPrice plus bbPrice, with a null part counting as 0.
        findViewById<TextView>(R.id.tv_goods_detail_price).text =
            TextFormatter.buildYuanSpan(((detail.sagPrice ?: 0f) + (detail.bbPrice ?: 0f)).format(), 12)
        findViewById<TextView>(R.id.tv_original_price).text = "￥${detail.gsOriginPrice}"
        findViewById<TextView>(R.id.tv_sucDesc).text = detail.sasSucDesc
        val button = findViewById<Button>(R.id.btn_seckill_commit)
        // The label reflects the time at which the detail arrived. onClick checks the time again,
        // so the action follows the time of the tap.
        button.text = if (isOpen()) "立即抢购" else "开抢提醒"
    }

    private fun showJoinList(list: List<SecKillGoodsJoinEntity>?) {
        // A null list counts as 0 participants.
        findViewById<TextView>(R.id.tv_joinNum).text = "${list?.size ?: 0}人已抢购"
        val banner = findViewById<Banner<SecKillGoodsJoinEntity, SecKillGoodsBannerAdapter>>(R.id.banner_join)
        banner.addBannerLifecycleObserver(this)
        banner.setOrientation(Banner.VERTICAL)
        banner.setAdapter(SecKillGoodsBannerAdapter(this, list))
    }

    /**
     * Before the detail arrives, the interval passed here is null.
     */
    private fun isOpen(): Boolean = DateUtils.isWithinTimeRange(time, goodsDetail?.saInterval)

    @SingleClick
    override fun onClick(view: View?) {
        if (view?.id != R.id.btn_seckill_commit || goodsDetail == null) return
        if (isOpen()) {
            viewModel.loadSpecList(goodsId)
        } else {
            addRemind()
        }
    }

    /**
     * 场次开始时提醒：提醒打开该秒杀活动（SecKillActActivity 读 KEY_ID / KEY_IMG）。
     */
    private fun addRemind() {
        val parts = time?.split(":")
        val hour = parts?.getOrNull(0)?.toIntOrNull()
        val minute = parts?.getOrNull(1)?.toIntOrNull()
        // A missing or malformed time, such as "10" or "ab:cd", sets no alarm and shows no toast.
        if (hour == null || minute == null) return
        val now = Calendar.getInstance()
        // This gives the minutes from now until the session starts today. At 09:30 a 10:00 session
        // gives 30. At 11:00 it gives -60, which becomes 1380.
        var minutes = hour * 60 + minute - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE))
        // 今天的场次已过，提醒明天的同一场
        if (minutes <= 0) minutes += 24 * 60
        val bundle = Bundle()
        bundle.putString("KEY_ID", saId)
        bundle.putString("KEY_IMG", goodsDetail?.goodsIcon)
        // The same activity id and session time always produce the same request code.
        AlarmManageService.addAlarm(this, (saId + time).hashCode(), bundle, minutes)
        showToast("已设置开抢提醒")
    }

    private fun showSpecDialog(specs: List<SecKillSpecEntity>?) {
        // The selection is cleared for each new dialog, so a pick made in an earlier dialog is not
        // submitted.
        selectedSpecs = null
        val builder = BaseDialog.Builder<Any>(this)
        builder.setContentView(R.layout.dialog_specification)
        builder.setGravity(Gravity.BOTTOM)
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        val recyclerView = builder.findViewById<RecyclerView>(R.id.rv_specification)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = SpecificationDialogAdapter(specs?.toMutableList(), this)
        builder.findViewById<TextView>(R.id.tv_goods_name).text = goodsDetail?.goodsName
        builder.findViewById<Button>(R.id.btn_commit).setOnClickListener {
            // 时间段 "HH:mm" 拆成 hours、minutes 提交
            val parts = time?.split(":")
            // A time of "10:00" is sent as "10" and "00", and a null time sends both as null.
            // selectedSpecs stays null until the adapter reports a selection.
            viewModel.submitGoodsSpec(saId, goodsId, parts?.getOrNull(0), parts?.getOrNull(1), selectedSpecs)
        }
        specDialog = builder
        builder.show()
    }

    override fun onSelectionChanged(selectedSpecs: ArrayList<GoodsSelectSpecEntity>?) {
        this.selectedSpecs = selectedSpecs
    }
}
