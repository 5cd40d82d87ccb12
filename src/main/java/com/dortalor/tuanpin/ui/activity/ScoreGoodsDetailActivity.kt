/*
 * Shows one points-redeemable goods item and lets the user pick a delivery address and move on to
 * order confirmation. initData registers observers on ScoreVM and only then calls refreshData,
 * which fetches the goods detail. Each arriving detail triggers a default-address load and, if the
 * item is on sale, an eligibility check whose result sets the redeem button's text and enabled
 * state. The address field is shared: the default-address observer and the picker result in
 * onActivityResult both write it, and onClick reads it to decide between opening the picker and
 * starting ScoreOrderCommitActivity.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.ApiBooleanResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreGoodsDetailEntity
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.other.NumIndicator
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.dortalor.tuanpin.ui.adapter.GoodsDetailsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.ScoreVM
import com.youth.banner.Banner
import com.youth.banner.holder.BannerImageHolder
import app.util2.ImageUtils
import app.util2.TextFormatter
import app.ui.host.StatusHost
import aop.CheckNet
import aop.CheckLogin

class ScoreGoodsDetailActivity : AppActivity(), StatusHost {

    companion object {
        @SingleClick
        @CheckNet
        @CheckLogin
        fun start(context: Context, id: String?) {
            val intent = Intent(context, ScoreGoodsDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    private val viewModel: ScoreVM by lazy {
        ViewModelProvider(this).get(ScoreVM::class.java)
    }

    /**
     * Stays null until showGoodsDetail runs, so onClick before the detail loads passes an all-null
     * ScoreGoodsListEntity.
     */
    private var goodsDetail: ScoreGoodsDetailEntity? = null

    // Request code used when picking a delivery address
    private val requestCode = 0x0100

    /**
     * Written both by showAddress from the view model and by the picker result; whichever arrives
     * last wins.
     */
    private var address: AddressEntity? = null
    /**
     * An absent extra becomes an empty string, which is still passed unchanged to
     * fetchGoodsDetail.
     */
    private var scoreGoodsId: String = ""

    override fun getLayoutId(): Int = R.layout.activity_score_goods_detail
    override fun initData() {
        scoreGoodsId = intent.getStringExtra("id") ?: ""
        viewModel.booleanResult.observe(this@ScoreGoodsDetailActivity) {
            updateExchangeButton(it)
        }
        // The default address is requested again on every detail emission, including each retry,
        // so it may overwrite an address the user picked earlier.
        viewModel.scoreGoodsDetail.observe(this) {
            viewModel.loadDefaultAddress()
            showGoodsDetail(it)
        }
        viewModel.addressLiveData.observe(this) {
            showAddress(it)
        }
        viewModel.generalError.observe(this) {
            showLoadError(it)
        }
        viewModel.confirmError.observe(this) {
            showSubmitError(it)
        }
        // Runs after all observers are registered so that no emission from the first fetch arrives
        // unobserved.
        refreshData()
    }

    override fun initViews() {
        setOnClickListener(
            findViewById<ConstraintLayout>(R.id.cl_address),
            findViewById<SubmitButton>(R.id.btn_commit)
        )
    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view == findViewById<SubmitButton>(R.id.btn_commit)) {
            // A null address, a null id and a blank id all count as missing; the user is sent to
            // the picker with a toast asking them to add an address, and no order is started.
            if (address?.addressId.isNullOrBlank()) {
                AddressListActivity.start(this, "select", requestCode)
                showToast("请添加收货地址")
                return
            }

            // Takes the first main image as the thumbnail, or null when the detail, its image
            // list, or the list's contents are missing.
            val scoreGoodsListBean = ScoreGoodsListEntity(
                goodsDetail?.pgId,
                goodsDetail?.goodsId,
                if (goodsDetail == null || goodsDetail?.goodsMainImage.isNullOrEmpty()) null else goodsDetail?.goodsMainImage!![0],
                goodsDetail?.goodsName,
                goodsDetail?.gsId,
                goodsDetail?.gsName,
                goodsDetail?.pgPrice,
                goodsDetail?.pgPoint,
                goodsDetail?.pgStock,
            )
            ScoreOrderCommitActivity.start(
                this,
                address,
                scoreGoodsListBean
            )
        } else if (view == findViewById<ConstraintLayout>(R.id.cl_address)) {
            AddressListActivity.start(this, "select", requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this activity's own picker request is applied; a cancelled pick
        // leaves the current address and text unchanged.
        if (RESULT_OK == resultCode && requestCode == this.requestCode) {
            val address: AddressEntity? = data?.getParcelableExtra("address")
            findViewById<DrawableTextView>(R.id.dtv_address).text =
                "${address?.addressDistrict}${address?.addressDetail}"
            this.address = address
        }
    }

    private fun showGoodsDetail(goodsDetails: ScoreGoodsDetailEntity) {
        showContent()
        goodsDetail = goodsDetails
        val banner = findViewById<Banner<String, FitBannerImageAdapter<String>>>(R.id.banner)
        // The banner is tied to this activity's lifecycle and shows a numeric page indicator.
        banner.addBannerLifecycleObserver(this).indicator = NumIndicator(banner.context)
        // Each banner page loads its image URL through ImageUtils using the banner's context.
        banner.setAdapter(object : FitBannerImageAdapter<String>(goodsDetails.goodsMainImage) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: String?,
                position: Int,
                size: Int
            ) {
                ImageUtils.loadImage(banner.context, holder?.imageView, data)
            }
        })
        findViewById<RecyclerView>(R.id.rv_goods_detail).layoutManager = LinearLayoutManager(this)
        (findViewById<RecyclerView>(R.id.rv_goods_detail)).adapter =
            GoodsDetailsAdapter(goodsDetails.images?.toMutableList())
        findViewById<TextView>(R.id.tv_goods_title).text = goodsDetails.goodsName
        findViewById<SettingBar>(R.id.sb_specification).rightText = goodsDetails.gsName
        var amount = 0f
        if (goodsDetails.pgPoint != null) {
            amount = goodsDetails.pgPoint!!.toFloat()
        }
        // The price line combines points and cash price into one span drawn in the score price
        // colour.
        findViewById<TextView>(R.id.tv_price).text = TextFormatter.buildPointsSpan(
            this,
            goodsDetails.pgPoint,
            goodsDetails.pgPrice,
            resources.getColor(R.color.score_goods_price)
        )
        // Any status other than 1, including null, marks the item as off the shelf, disables the
        // button and skips the eligibility request, so updateExchangeButton never re-enables it.
        if (goodsDetails.pgStatus != 1) {
            findViewById<SubmitButton>(R.id.btn_commit).text = "商品已下架"
            findViewById<SubmitButton>(R.id.btn_commit).isEnabled = false
        } else {
            // The result comes back through booleanResult to updateExchangeButton.
            viewModel.fetchBooleanResult(goodsDetail?.pgId)
        }
    }

    private fun updateExchangeButton(booleanResultEntity: ApiBooleanResult) {
        dismissLoadingDialog()
        // Only an explicit false blocks redemption and shows the not-enough-points text; both true
        // and null enable the redeem-now button.
        if (booleanResultEntity.data == false) {
            findViewById<SubmitButton>(R.id.btn_commit).text = "积分不足，无法兑换"
            findViewById<SubmitButton>(R.id.btn_commit).isEnabled = false
        } else {
            findViewById<SubmitButton>(R.id.btn_commit).text = "立即兑换"
            findViewById<SubmitButton>(R.id.btn_commit).isEnabled = true
        }
    }

    /**
     * Errors from the confirm flow only produce a toast and leave the loaded content on screen.
     */
    private fun showSubmitError(error: DataResult.Error) {
        dismissLoadingDialog()
        showToast(error.errorMessage)
    }

    private fun refreshData() {
        // The empty state is shown while loading; showGoodsDetail switches to content once data
        // arrives.
        showEmpty()
        viewModel.fetchGoodsDetail(scoreGoodsId)
    }

    private fun showAddress(addressBean: AddressEntity?) {
        address = addressBean
        if (addressBean != null) {
            val fullAddress = addressBean.addressDistrict + addressBean.addressDetail
            findViewById<DrawableTextView>(R.id.dtv_address).text = fullAddress
        } else {
            // A null address also clears the field, so the next commit tap opens the picker.
            findViewById<DrawableTextView>(R.id.dtv_address).text = ""
        }
    }

    private fun showLoadError(error: DataResult.Error) {
        showToast(error.errorMessage)
        // The retry action reruns the whole load through retryLoad.
        showNetworkError { layout: StatusLayout ->
            retryLoad(
                layout
            )
        }
    }

    /**
     * The layout argument is unused; retrying resets to the empty state and fetches the detail
     * again.
     */
    private fun retryLoad(layout: StatusLayout) {
        refreshData()
    }
}
