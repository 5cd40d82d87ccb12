/*
 * Shows an order-confirmation screen for a points-mall item and submits the order through ScoreVM.
 * It takes the item and an optional address from the launching intent, loads the default address
 * through the view model when none is given, and lets the user pick another address from the
 * address list. The commit button posts the order, and a successful commit opens PayActivity and
 * closes this screen. Errors from the view model show a toast and hide the loading dialog.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.hjq.shape.layout.ShapeConstraintLayout
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.viewmodel.ScoreVM

import app.util2.ImageUtils
import app.util2.TextFormatter
import aop.CheckLogin
import aop.CheckNet

class ScoreOrderCommitActivity : AppActivity() {
    /**
     * Both fields start from the intent extras; addressEntity is then replaced by every
     * showAddress call, and commit is refused while it is null.
     */
    private var goodsEntity: ScoreGoodsListEntity? = null
    private var addressEntity: AddressEntity? = null
    private var addressLayout: ShapeConstraintLayout? = null

    // Request code used when picking an address from the address list
    private val requestCode = 0x100

    /**
     * The view model is created on first use, which is the first initObservers call.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[ScoreVM::class.java]
    }

    companion object {
        /**
         * Both extras may be null: a null address makes the screen fetch the default address, and
         * a null item leaves its fields blank.
         */
        @CheckNet
        @CheckLogin
        fun start(activity: Activity, addressData: AddressEntity?, scoreGoodsDetailEntity: ScoreGoodsListEntity?) {
            val intent = Intent(activity, ScoreOrderCommitActivity::class.java)
            intent.putExtra("KEY_ADDRESS", addressData)
            intent.putExtra("KEY_GOODS", scoreGoodsDetailEntity)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_commit
    }

    override fun initView() {
        addressEntity = intent?.getParcelableExtra<AddressEntity>("KEY_ADDRESS")
        goodsEntity = intent?.getParcelableExtra("KEY_GOODS")
        addressLayout = findViewById<ShapeConstraintLayout>(R.id.fl_address)
        setOnClickListener(findViewById<PressAlphaTextView>(R.id.tv_commit), addressLayout)
        bindGoodsInfo()
    }

    private fun bindGoodsInfo() {
        ImageUtils.loadImage(this, findViewById<NiceImageView>(R.id.iv_goods), goodsEntity?.goodsMainImage)
        findViewById<TextView>(R.id.tv_goods_title).text = goodsEntity?.goodsName
        findViewById<TextView>(R.id.tv_goods_desc).text = goodsEntity?.gsName
        // Both spans use the same points and price and differ only in colour: the accent one fills
        // the per-item fields, and the other fills the two total fields.
        val itemPrice =
            TextFormatter.buildPointsSpan(this, goodsEntity?.pgPoint, goodsEntity?.pgPrice, getResources().getColor(R.color.colorAccent))
        val totalPayMoney =
            TextFormatter.buildPointsSpan(
                this,
                goodsEntity?.pgPoint,
                goodsEntity?.pgPrice,
                getResources().getColor(R.color.red_fe8522)
            )
        findViewById<TextView>(R.id.tv_price).text = itemPrice
        findViewById<TextView>(R.id.tv_total).text = itemPrice
        findViewById<TextView>(R.id.tv_total_price).text = totalPayMoney
        findViewById<TextView>(R.id.tv_total_pay).text = totalPayMoney
    }

    /**
     * This is the single place that updates addressEntity, so the displayed address and the one
     * sent on commit always agree. Null hides the address block and shows the add-address prompt.
     */
    private fun showAddress(info: AddressEntity?) {
        this.addressEntity = info
        val layoutAddressInfo = findViewById<LinearLayout>(R.id.ll_userInfo)
        val tvAddressDetail = findViewById<TextView>(R.id.tv_address)
        val tvClickAddress = findViewById<TextView>(R.id.tv_add_address)

        val tvAddressPhone = findViewById<TextView>(R.id.tv_address_phone)
        val tvAddressUserName = findViewById<TextView>(R.id.tv_address_username)
        if (info == null) {
            layoutAddressInfo.gone()
            tvAddressDetail.gone()
            tvClickAddress.visible()
        } else {
            layoutAddressInfo.visible()
            tvAddressDetail.visible()
            tvClickAddress.gone()
            tvAddressPhone.text = info.addressPhone
            tvAddressDetail.text = "${info.addressDistrict}${info.addressDetail}"
            // addressSex is compared with the enum names, so any other value, or null, adds no
            // title suffix.
            val sexStr = if (SexEnum.MAN.name == info.addressSex) {
                "(先生)"
            } else if (SexEnum.WOMAN.name == info.addressSex) {
                "(女士)"
            } else {
                ""
            }
            tvAddressUserName.text = "${info.addressName}$sexStr"
        }
    }

    override fun initObservers() {
        viewModel.addressLiveData.observe(this, Observer { data ->
            showAddress(data)
        })
        // The loading dialog is closed before navigating. finish() removes this screen so going
        // back from payment does not return to an order that has already been submitted.
        viewModel.commitEntity.observe(this, Observer { data ->
            dismissLoadingDialog()
            PayActivity.start(
                this,
                data.payValue,
                goodsEntity?.pgPoint,
                data.orderCode,
                data.createdTime,
                OrderTypeEnum.POINT_MALL
            )
            finish()
        })

        viewModel.generalError.observe(this, Observer {
            showToast(it.errorMessage)
            dismissLoadingDialog()
        })

        // addressEntity here holds whatever initView read from the intent, so the default-address
        // request runs only when the caller passed no address.
        if (addressEntity == null) {
            viewModel.loadDefaultAddress()
        } else {
            showAddress(addressEntity)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the picker started with this request code are handled. A RESULT_OK
        // with no "address" extra clears the current address.
        if (Activity.RESULT_OK == resultCode && requestCode == this.requestCode) {
            showAddress(data?.getParcelableExtra<AddressEntity>("address"))
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Views are matched against the clicked view, so only the commit button and the address
        // block react.
        when (view) {
            findViewById<PressAlphaTextView>(R.id.tv_commit) -> {
                // The check runs before the loading dialog is shown, so a missing address never
                // leaves a dialog open.
                if (addressEntity == null) {
                    showToast("请添加收货地址")
                    return
                }
                showLoadingDialog()
                // The remark is sent exactly as typed. The dialog is closed by either the
                // commitEntity observer or the generalError observer.
                viewModel.commitScore(
                    addressEntity?.addressId,
                    goodsEntity?.pgId,
                    findViewById<RegexEditText>(R.id.et_remark).text.toString()
                )
            }

            addressLayout -> {
                // The picker returns its choice to onActivityResult under this request code.
                AddressListActivity.start(this, "select", requestCode)
            }
        }
    }
}
