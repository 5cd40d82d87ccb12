/*
 * Shows the checkout screen for one ordinary goods item. The launcher stores an address and a
 * goods detail as extras, and initView reads them back and fills in the goods views.
 * observeViewModel relies on those fields already being set: it either binds the passed address or
 * asks the view model for a default one. The address can later be replaced from the address list
 * screen. Tapping commit needs an address, shows a loading dialog and asks the view model to
 * commit. Success opens the payment screen and closes this one, while an error shows a toast and
 * closes the dialog.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.hjq.shape.layout.ShapeConstraintLayout
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import aop.CheckLogin
import aop.CheckNet
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.NormalCommitEntity
import com.dortalor.tuanpin.entity.NormalGoodsDetailEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.viewmodel.NormalGoodsVM
import app.util2.ImageUtils
import app.util2.TextFormatter

class NormalOrderCommitActivity : AppActivity() {

    companion object ActivityLauncher {

        /**
         * Extra keys written by start and read back in initView; the address is read as a
         * Parcelable and the goods as a Serializable, so callers must pass objects of those kinds.
         */
        private const val KEY_ADDRESS = "KEY_ADDRESS"
        private const val KEY_GOODS = "KEY_GOODS"

        /**
         * 启动页面
         */
        @CheckLogin
        @CheckNet
        fun start(
            activity: Activity,
            addressData: AddressEntity?,
            normalGoodsDetailEntity: NormalGoodsDetailEntity?
        ) {
            // A null addressData leaves the address field empty, which makes observeViewModel load
            // the default address instead.
            val intent = Intent(activity, NormalOrderCommitActivity::class.java)
            intent.putExtra(KEY_ADDRESS, addressData)
            intent.putExtra(KEY_GOODS, normalGoodsDetailEntity)
            activity.startActivity(intent)
        }
    }

    /**
     * Null means no delivery address yet; bindAddress is the only place that updates it after
     * initView, and onClick refuses to commit while it is null.
     */
    private var address: AddressEntity? = null
    private var goodsDetail: NormalGoodsDetailEntity? = null
    override fun getLayoutId() = R.layout.normal_order_commit_activity

    private var addressLayout: ShapeConstraintLayout? = null

    private val viewModel: NormalGoodsVM by lazy {
        // 使用ViewModelProvider来获取NormalGoodsVM实例
        ViewModelProvider(this).get(NormalGoodsVM::class.java)
    }

    override fun observeViewModel() {

        viewModel.addressLiveData.observe(this) { onAddressSelected(it) }

        viewModel.commitResult.observe(this) { onOrderCommitted(it) }

        viewModel.generalError.observe(this) { onCommitError(it) }

        // For example, launching with a null address triggers loadDefaultAddress, and its result
        // arrives through addressLiveData into bindAddress; a non-null address is bound directly
        // without a request.
        if (address == null) {
            viewModel.loadDefaultAddress()
        } else {
            bindAddress(address!!)
        }
    }

    override fun initView() {
        address = intent?.getParcelableExtra(KEY_ADDRESS)
        goodsDetail =
            intent?.getSerializableExtra(KEY_GOODS) as NormalGoodsDetailEntity
        addressLayout = findViewById(R.id.cl_address)
        // Both the commit button and the address card go to onClick, which tells them apart by
        // view identity.
        setOnClickListener(findViewById<PressAlphaTextView>(R.id.tv_commit), addressLayout)
        bindGoodsInfo()
    }

    private fun bindGoodsInfo() {
        val ivShopIcon = findViewById<NiceImageView>(R.id.iv_goods)
        // An empty goodsMainImage list, a null goodsDetail or a null list passes a
        // null image to loadImage.
        val goodsImages: String? = goodsDetail?.goodsMainImage?.firstOrNull()
        ImageUtils.loadImage(this, ivShopIcon, goodsImages)
        val goodsName = findViewById<TextView>(R.id.tv_goods_title)
        goodsName.text = goodsDetail?.goodsName
        val goodsDesc = findViewById<TextView>(R.id.tv_goods_desc)
        goodsDesc.text = goodsDetail?.gsName
        // The span is built once from ngPrice and set on all four price views, so the unit price,
        // totals and amount to pay always show the same value.
        val price: SpannableString = TextFormatter.buildYuanSpan(goodsDetail?.ngPrice, 12)
        findViewById<TextView>(R.id.tv_price).text = price
        findViewById<TextView>(R.id.tv_total).text = price
        findViewById<TextView>(R.id.tv_total_price).text = price
        findViewById<TextView>(R.id.tv_total_pay).text = price
    }

    /**
     * Stores the address as well as drawing it, so a later commit sends this address's id; null
     * switches the card to the add-address prompt.
     */
    private fun bindAddress(address: AddressEntity?) {
        this.address = address
        val llSelect = findViewById<LinearLayout>(R.id.ll_userInfo)
        val tvNoAddress = findViewById<TextView>(R.id.tv_add_address)
        val tvSelectAddress = findViewById<TextView>(R.id.tv_address)
        val tvTel = findViewById<TextView>(R.id.tv_tel)
        val tvReceipt = findViewById<TextView>(R.id.tv_receipt)
        if (address == null) {
            llSelect.gone()
            tvSelectAddress.gone()
            tvNoAddress.visible()
        } else {
            llSelect.visible()
            tvSelectAddress.visible()
            tvNoAddress.gone()

            tvTel.text = address.addressPhone
            tvSelectAddress.text =
                "${address.addressDistrict}${address.addressDetail}"
            // The stored sex string is compared with the enum names; for example, a value equal to
            // SexEnum.WOMAN.name appends "(女士)", and any other value appends nothing.
            val sex = when {
                address.addressSex == SexEnum.MAN.name -> "(先生)"
                address.addressSex == SexEnum.WOMAN.name -> "(女士)"
                else -> ""
            }
            tvReceipt.text = "${address.addressName}${sex}"
        }
    }

    /**
     * Sent to the address list screen and checked again in onActivityResult; the parameter there
     * shadows this field, hence the explicit this.
     */
    private val requestCode: Int = 256

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == this.requestCode) {
            // If the result has no "address" extra, null is bound and the add-address prompt shows
            // again.
            bindAddress(data?.getParcelableExtra("address"))
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<PressAlphaTextView>(R.id.tv_commit) -> {
                if (address == null) {
                    showToast("请添加收货地址")
                    return
                }
                // The dialog is closed only by onCommitError or onOrderCommitted.
                showLoadingDialog()
                viewModel.commitOrder(
                    address?.addressId,
                    goodsDetail?.ngId,
                    findViewById<RegexEditText>(R.id.et_remark).text.toString()
                )
            }

            addressLayout -> {
                AddressListActivity.start(this, "select", requestCode)
            }
        }
    }

    private fun onCommitError(error: DataResult.Error) {
        showToast(error.errorMessage)
        dismissLoadingDialog()
    }

    private fun onAddressSelected(entity: AddressEntity?) {
        bindAddress(entity)
    }

    private fun onOrderCommitted(detailEntity: NormalCommitEntity) {
        dismissLoadingDialog()
        PayActivity.start(
            this,
            detailEntity.payValue,
            null,
            detailEntity.orderCode,
            detailEntity.createdTime,
            OrderTypeEnum.ORDINARY
        )
        // Closing after starting payment means going back from payment does not return to this
        // form.
        finish()
    }
}
