/*
 * Shows one product's detail page and lets the user pick a delivery address, share the product,
 * open a service dialog or go on to order confirmation. initData registers observers on the view
 * model's goods-detail, address and error live data before loadData starts the request, so no
 * result is missed. When the detail arrives, the page fills the banner, image list and price
 * fields and then asks for the default address. The current detail and address are kept in fields
 * that the click handler later passes to the order screen. Picking an address goes through
 * AddressListActivity, and the choice comes back in onActivityResult.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ServiceDialog
import app.dialog.ShareDialog
import app.session.ApiUrls
import app.ui.host.StatusHost
import app.util2.AppInstallChecker
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.hjq.shape.layout.ShapeFrameLayout
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import aop.CheckLogin
import aop.CheckNet
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.NormalGoodsDetailEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.other.NumIndicator
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.dortalor.tuanpin.ui.adapter.GoodsDetailsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.NormalGoodsVM
import com.youth.banner.Banner
import com.youth.banner.holder.BannerImageHolder

class NormalGoodsDetailActivity : AppActivity(), StatusHost {

    companion object {
        @SingleClick
        @CheckNet
        @CheckLogin
        fun start(context: Context, id: String?) {
            // The product id travels as the "id" extra, and initData reads it back; a null id ends
            // up as an empty string there.
            val intent = Intent(context, NormalGoodsDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private val viewModel: NormalGoodsVM by lazy { ViewModelProvider(this)[NormalGoodsVM::class.java] }
    override fun getStatusLayout(): StatusLayout =
        findViewById(R.id.layout_status)
    /**
     * The value 0x100 (256) is sent to AddressListActivity and checked again in onActivityResult;
     * both sides must use this same field.
     */
    private val requestCode = 0x100
    private var goodsId = ""
    private var goodsName: String? = null
    private var goodsDetail: NormalGoodsDetailEntity? = null
    private var address: AddressEntity? = null
    override fun getLayoutId(): Int  = R.layout.activity_goods_detail

    override fun initView() {
        // If the checked app package is absent, the share button is hidden, so the share path in
        // onClick cannot be reached from the screen.
        val isInstallWeChat = AppInstallChecker.isAppInstalled(this, "com.tencent.mm")
        if (!isInstallWeChat) {
            val shareView = findViewById<DrawableTextView>(R.id.dtv_share)
            shareView.gone()
        }
        setOnClickListener(
            findViewById(R.id.cl_address),
            findViewById(R.id.btn_commit),
            findViewById(R.id.dtv_share),
            findViewById(R.id.dtv_service)
        )
    }



    override fun initData() {
        goodsId = intent.getStringExtra("id") ?: ""

        // Each detail emission switches the status layout to content and rebuilds the banner and
        // list from scratch. It also triggers loadDefaultAddress, which answers through
        // addressLiveData below.
        viewModel.goodsDetail.observe(this) { goodsDetail ->
            showContent()
            viewModel.loadDefaultAddress()
            this.goodsDetail = goodsDetail
            // 轮播图
            val banner = findViewById<Banner<String, FitBannerImageAdapter<String>>>(R.id.banner_detail_header)
            banner.addBannerLifecycleObserver(this)
            banner.setIndicator(NumIndicator(banner.context))
            // The banner pages are the URLs in goodsMainImage, each loaded into the holder's image
            // view.
            banner.setAdapter(object : FitBannerImageAdapter<String>(goodsDetail.goodsMainImage) {
                override fun onBindView(holder: BannerImageHolder?, data: String?, position: Int, size: Int) {
                    ImageUtils.loadImage(banner.context, holder?.imageView, data)
                }
            })
            // 商品详情
            val recyclerView = findViewById<RecyclerView>(R.id.rv_goods_detail)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = GoodsDetailsAdapter(goodsDetail.images?.toMutableList())

            // 商品信息
            goodsName = goodsDetail.goodsName
            findViewById<TextView>(R.id.tv_goods_title).text = goodsDetail.goodsName
            findViewById<SettingBar>(R.id.sb_specification).setRightText(goodsDetail.gsName)
            findViewById<TextView>(R.id.tv_price).text = TextFormatter.buildYuanPriceSpan(goodsDetail.ngPrice, 15)
            // The points banner is made visible only for a non-blank sucPoint, and nothing here
            // hides it again on a later emission.
            goodsDetail.sucPoint.takeIf { !it.isNullOrBlank() }?.let {
                val sucPointLayout = findViewById<ShapeFrameLayout>(R.id.fl_sucPoint)
                sucPointLayout.visible()
                val sucPointView = findViewById<DrawableTextView>(R.id.dtv_sucPoint)
                sucPointView.text = "下单赠送${goodsDetail.sucPoint}积分"
            }
            findViewById<TextView>(R.id.tv_stock).text = "库存${goodsDetail.ngStock}"
        }
        viewModel.addressLiveData.observe(this) { address ->
            this.address = address
            // A null address clears the text, and the null is also stored, so a later submit click
            // is sent to address selection.
            if (address != null) {
                findViewById<DrawableTextView>(R.id.dtv_address).text =
                    "${address.addressDistrict}${address.addressDetail}"
            } else {
                findViewById<DrawableTextView>(R.id.dtv_address).text = ""
            }
        }
        viewModel.generalError.observe(this) { handleError(it) }
        loadData()
    }

    private fun handleError(e: DataResult.Error) {
        toast(e.errorMessage)
        // The retry action re-runs loadData, which repeats the empty-state-then-request cycle.
        showNetworkError { loadData() }
    }

    private fun loadData() {
        // The empty state shows until the detail observer calls showContent or handleError shows
        // the network error.
        showEmpty()
        viewModel.loadGoodsDetail(goodsId)
    }

    @CheckLogin
    private fun shareGoods() {
        // goodsName is only set by the detail observer, so sharing does nothing until the product
        // has loaded. For id "42" the link is shopHostUrl followed by "?goodsId=42".
        if (goodsName.isNullOrBlank()) return
        val url = ApiUrls.shopHostUrl + "?goodsId=${goodsId}"
        ShareDialog(this)
            .setShareContent(goodsName, goodsName, url, BitmapFactory.decodeResource(resources, R.drawable.ic_logo))
            .show()
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Each branch compares the clicked view with the view looked up by id, matching the four
        // views registered in initView.
        when (view) {
            findViewById<SubmitButton>(R.id.btn_commit) -> {
                // With no address id, the user is sent to pick an address instead of ordering, and
                // the result arrives in onActivityResult.
                if (address?.addressId.isNullOrBlank()) {
                    AddressListActivity.start(this, "select", requestCode)
                    toast("请添加收货地址")
                    return
                }
                NormalOrderCommitActivity.start(this, address, goodsDetail)
            }
            findViewById<DrawableTextView>(R.id.dtv_service) -> {
                ServiceDialog(this).show()
            }
            findViewById<DrawableTextView>(R.id.dtv_share) -> {
                shareGoods()
            }
            findViewById<ConstraintLayout>(R.id.cl_address) -> {
                AddressListActivity.start(this, "select", requestCode)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this screen's own request code is handled; the chosen
        // address is read from the "address" parcelable extra and replaces the stored one.
        if (RESULT_OK == resultCode && requestCode == this.requestCode) {
            val address = data?.getParcelableExtra<AddressEntity>("address")
            val addressText = "${address?.addressDistrict}${address?.addressDetail}"
            findViewById<DrawableTextView>(R.id.dtv_address).text = addressText
            this.address = address
        }
    }
}
