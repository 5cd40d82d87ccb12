/*
 * Shows one group-buy item and lets the user join it. The id passed to start is requested through
 * HeyGroupVM. When goods arrive, the page renders them and asks for the default address, lucky
 * users and join permission. Only the permission reply switches the status layout to content.
 * Pressing commit requests a join, whose result opens the order commit page with the selected
 * address and closes this one. Network failures offer a retry that repeats the whole load.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ServiceDialog
import app.dialog.ShareDialog
import login.LoginRequired
import app.session.ApiUrls
import app.ui.host.StatusHost
import app.util2.AppInstallChecker
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.HeyGroupGoodsEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.other.NumIndicator
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.dortalor.tuanpin.ui.adapter.GoodsDetailsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.dortalor.tuanpin.viewmodel.HeyGroupVM
import com.youth.banner.Banner
import com.youth.banner.holder.BannerImageHolder

class HeyGroupGoodsDetailActivity : AppActivity(), StatusHost {

    companion object {
        /**
         * Passes the id under the "id" extra, which initData reads back; a null id becomes an
         * empty string there.
         */
        fun start(context: Context, id: String?) {
            val intent = Intent(context, HeyGroupGoodsDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private var heyId: String = ""
    /**
     * Set only by setDetailUI; while it is null or blank, shareGoods returns without doing
     * anything.
     */
    private var heyName:String?=null
    private val viewModel: HeyGroupVM by lazy { ViewModelProvider(this)[HeyGroupVM::class.java] }
    /**
     * Address handed to the order page on join; filled by the default-address load and replaced by
     * a pick from the address list.
     */
    private var address: AddressEntity? = null

    override fun getLayoutId() = R.layout.activity_hey_group_goods_detail

    override fun getStatusLayout(): StatusLayout = findViewById(R.id.layout_status)

    override fun initView() {
        // Registers the four tappable views with the base activity so their taps reach onClick
        // below.
        setOnClickListener(
            findViewById(R.id.cl_address), findViewById(R.id.btn_commit),
            findViewById<DrawableTextView>(R.id.dtv_share),
            findViewById<DrawableTextView>(R.id.dtv_service)
        )
        // 检查微信安装状态
        if (!AppInstallChecker.isAppInstalled(this, "com.tencent.mm")) {
            // 微信未安装，隐藏分享按钮
            findViewById<DrawableTextView>(R.id.dtv_share).gone()
        }
    }

    override fun initData() {
        heyId = intent.getStringExtra("id") ?: ""

        // 观察商品数据
        viewModel.goodsData.observe(this) { goods ->
            viewModel.loadDefaultAddress()
            // Every goods emission, including one after a retry, repeats these follow-up requests.
            viewModel.requestLuckUsers(heyId)
            viewModel.requestPermission(heyId)
            setDetailUI(goods);
        }
        // 观察地址请求
        viewModel.addressLiveData.observe(this) { addr ->
            this.address = addr
            // A null address clears the label so an earlier address is not left on screen.
            if (addr != null) {
                val addressText = "${addr.addressDistrict}${addr.addressDetail}"
                findViewById<DrawableTextView>(R.id.dtv_address).text = addressText
            } else {
                findViewById<DrawableTextView>(R.id.dtv_address).text = ""
            }
        }
        // 观察权限数据
        viewModel.permissionData.observe(this) { permission ->
            // 启用或禁用参团按钮
            val isActive = permission.actIsOpen == true
            val isAuth = permission.auth2Participate == true
            // Zero remaining disables the button, and null also counts as none. For example, with
            // actIsOpen and auth2Participate true and 3 remaining, the button is enabled and the
            // label shows 3. With 0 remaining it stays disabled but is still labelled with 0.
            val hasRemaining = permission.userImpoRemaining != null && permission.userImpoRemaining != 0
            // 使用permission中的参与权限字段控制按钮状态
            findViewById<AppCompatButton>(R.id.btn_commit).isEnabled =
                isActive && isAuth && hasRemaining
            if (permission.auth2Participate == false) {
                findViewById<AppCompatButton>(R.id.btn_commit).text = "权限不足"
            } else {
                // A remaining count of -1 gets the plain label with no count; any other value is
                // printed into the label.
                if (permission.userImpoRemaining != null && permission.userImpoRemaining == -1) {
                    // 根据剩余参与次数更新按钮文本
                    findViewById<AppCompatButton>(R.id.btn_commit).text =
                        "点击参团"
                } else {
                    // 根据剩余参与次数更新按钮文本
                    findViewById<AppCompatButton>(R.id.btn_commit).text =
                        "点击参团(今天剩余${permission.userImpoRemaining}次)"
                }
            }
            // The page leaves its empty state only here, so content stays hidden until the
            // permission reply arrives, even if goods have already loaded.
            showContent()
        }

        // 观察参与
        viewModel.joinData.observe(this) {
            // 跳转至团购订单提交页面
            dismissLoadingDialog()
            // Passes whatever address is current at that moment, which is still null if none was
            // loaded or picked.
            HeyGroupOrderCommitActivity.start(this, it, this.address)
            finish()
        }

        // Closes the loading dialog that a join attempt may have left open. The retry only calls
        // loadData, so it re-requests the goods, not the join.
        viewModel.generalError.observe(this) { error ->
            dismissLoadingDialog()
            showToast(error.errorMessage)
            showNetworkError {
                loadData()
            }
        }

        loadData()
    }

    private fun loadData() {
        // Shows the empty state while waiting; only the permission observer later replaces it with
        // content.
        showEmpty()
        viewModel.requestGoods(heyId)
    }

    /**
     * Request code for the address picker. The onActivityResult parameter of the same name shadows
     * it, so the when branch needs this.requestCode.
     */
    private val requestCode = 256
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the current address untouched.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            this.requestCode -> {
                val address = data?.getParcelableExtra<AddressEntity>("address")
                this.address = address
                val addressText = "${address?.addressDistrict}${address?.addressDetail}"
                findViewById<DrawableTextView>(R.id.dtv_address).text = addressText
            }
        }
    }
    @SingleClick
    override fun onClick(view: View?) {
        // Matches the tapped view by equality against a fresh lookup of each registered view.
        when (view) {
            findViewById<AppCompatButton>(R.id.btn_commit) -> {
                showLoadingDialog()
                viewModel.requestJoin(heyId);
            }
            findViewById<ConstraintLayout>(R.id.cl_address) -> {
                // Opens the list in select mode; the chosen address comes back through
                // onActivityResult under the "address" extra.
                AddressListActivity.start(this, "select", requestCode)
            }
            findViewById<DrawableTextView>(R.id.dtv_service) -> {
                ServiceDialog(this).show()
            }
            findViewById<DrawableTextView>(R.id.dtv_share) -> {
                shareGoods()
            }
        }
    }

    @LoginRequired
    private fun shareGoods() {
        if (heyName.isNullOrBlank()) return
        // For example, heyId 42 yields groupPageUrl followed by ?heyId=42.
        val groupPageUrl = ApiUrls.groupPageUrl + "?heyId=" + heyId
        // The item name serves as both title and description, with the launcher icon decoded as
        // the thumbnail.
        val shareDialog = ShareDialog(this)
            .setShareContent(
                heyName, heyName, groupPageUrl,
                // 分享缩略图
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            )
        shareDialog.show()
    }

    private fun setDetailUI(
        goodsInfo:HeyGroupGoodsEntity,
    ) {
        // 轮播图
        val banner = findViewById<Banner<String, FitBannerImageAdapter<String?>>>(R.id.banner_home_header)
        banner.addBannerLifecycleObserver(this)
        banner.setIndicator(NumIndicator(banner.context))
        // Runs on every goods emission, so a reload sets the banner's indicator and adapter again.
        banner.setAdapter(object : FitBannerImageAdapter<String?>(goodsInfo.goodsUrl) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: String?,
                position: Int,
                size: Int
            ) {
                ImageUtils.loadImage(banner.context, holder?.imageView, data)
            }
        })

        // 详情
        findViewById<RecyclerView>(R.id.rv_goods_detail).also {
            it.layoutManager = LinearLayoutManager(this)
            // toMutableList copies the detail image URLs into a new list; a null list passes null
            // to the adapter.
            it.adapter = GoodsDetailsAdapter(goodsInfo.detailUrl?.toMutableList())
        }
        this.heyName = goodsInfo.heyName
        // A null name shows as empty text, while heyName keeps the null and so keeps sharing
        // blocked.
        findViewById<TextView>(R.id.tv_goods_title).text = goodsInfo.heyName ?:""
        findViewById<TextView>(R.id.tv_price).text = TextFormatter.buildYuanSpan(goodsInfo.heyPrice, 12)
    }
}
