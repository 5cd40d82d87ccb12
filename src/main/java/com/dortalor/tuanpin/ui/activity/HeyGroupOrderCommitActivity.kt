/*
 * Runs the checkout screen for joining a group order. It shows the joined goods and their price,
 * lets the user pick a delivery address, and submits the order. initData reads the group entry and
 * an optional address from the intent extras. bindObservers then reads that address field to
 * decide whether to show it or load a default one, so it sees the extra only if initData has
 * already run. A commit click first fetches account data, then commits the order. Success opens
 * the payment screen, and any error shown through generalError ends the loading state.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import aop.CheckLogin
import aop.CheckNet
import com.hjq.shape.layout.ShapeConstraintLayout
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SmartTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AccountEntity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HeyGroupCommitEntity
import com.dortalor.tuanpin.entity.HeyGroupJoinEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.viewmodel.HeyGroupVM
import app.dialog.MessageDialog
import app.util2.ImageUtils
import app.util2.TextFormatter

class HeyGroupOrderCommitActivity : AppActivity() {

    private var joinEntity: HeyGroupJoinEntity? = null
    private var addressEntity: AddressEntity? = null
    /**
     * This one request code is used for both launches of AddressListActivity, and onActivityResult
     * checks for it before it accepts a returned address.
     */
    private val addressRequestCode = 256

    private val viewModel: HeyGroupVM by lazy { ViewModelProvider(this)[HeyGroupVM::class.java] }

    companion object {
        /**
         * The extra keys "data" and "KEY_ADDRESS" must match the keys that initData reads.
         */
        @CheckNet
        @CheckLogin
        fun start(activity: Activity, data: HeyGroupJoinEntity?, addressData: AddressEntity?) {
            val intent = Intent(activity, HeyGroupOrderCommitActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("KEY_ADDRESS", addressData)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_hey_group_commit

    /**
     * The commit flow needs the accountData and commitData observers in sequence, while
     * generalError reports a failure from either request.
     */
    override fun bindObservers() {
        viewModel.run {
            addressLiveData.observe(this@HeyGroupOrderCommitActivity) {
                onAddressChanged(it)
            }
            accountData.observe(this@HeyGroupOrderCommitActivity) {
                onAccountLoaded(it)
            }
            commitData.observe(this@HeyGroupOrderCommitActivity) {
                onCommitSuccess(it)
            }
            generalError.observe(this@HeyGroupOrderCommitActivity) {
                onCommitError(it)
            }

            // With no address passed in, the default address is fetched; it reaches the screen
            // through the addressLiveData observer registered above.
            addressEntity?.let {
                updateAddress(it)
            } ?: loadDefaultAddress()
        }
    }

    override fun initData() {
        joinEntity = intent?.getParcelableExtra("data")
        addressEntity = intent?.getParcelableExtra("KEY_ADDRESS")
        setOnClickListener(
            findViewById<PressAlphaTextView>(R.id.tv_commit),
            findViewById<ShapeConstraintLayout>(R.id.cl_address)
        )

        bindGoods()
    }

    /**
     * A cancelled selection leaves the current address alone. A RESULT_OK without data clears it,
     * because updateAddress receives null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode && requestCode == addressRequestCode) {
            updateAddress(data?.getParcelableExtra<AddressEntity>("address"))
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v) {
            findViewById<View>(R.id.tv_commit) -> {
                // If no address id is set, the user is sent to address selection and the method
                // returns before the loading dialog appears, so no request starts.
                addressEntity?.addressId ?: run {
                    AddressListActivity.start(this, "select", addressRequestCode)
                    showToast("请添加收货地址")
                    return
                }
                // The loading dialog stays up across both requests. It is dismissed in the
                // insufficient branch of onAccountLoaded, in onCommitSuccess or in onCommitError.
                showLoadingDialog()
                viewModel.fetchAccountData(joinEntity?.totalAmount!!)
            }
            findViewById<View>(R.id.cl_address) -> {
                AddressListActivity.start(this, "select", addressRequestCode)
            }
        }
    }

    /**
     * The order is committed only when the deduction value covers the total. For example,
     * pointDeductValue 50 against totalAmount "30.00" gives 50 >= 30 and commits, while 20 shows
     * the message dialog. A null deduction counts as 0, and an unparseable total also becomes 0.
     */
    private fun onAccountLoaded(entity: AccountEntity) {
        val deductPoint = entity.pointDeductValue ?: 0F
        val totalPrice = joinEntity?.totalAmount?.toFloatOrNull() ?: 0F
        if (deductPoint >= totalPrice) {
            // The remark is read from the input at commit time, so any edits made while account
            // data was loading are included.
            viewModel.commitOrder(joinEntity?.heyId!!, addressEntity?.addressId!!,findViewById<RegexEditText>(R.id.et_remark).text.toString())
        } else {
            dismissLoadingDialog()
            MessageDialog(this).apply {
                setMessage("积分不足")
            }.show()
        }
    }

    private fun onCommitSuccess(entity: HeyGroupCommitEntity) {
        dismissLoadingDialog()
        PayActivity.start(
            this,
            entity.payValue,
            null,
            entity.orderCode,
            entity.createdTime,
            OrderTypeEnum.HEY_GROUP
        )
        // Finishing here removes the checkout screen, so going back from payment does not return
        // to it.
        finish()
    }

    private fun onCommitError(error: DataResult.Error) {
        showToast(error.errorMessage)
        dismissLoadingDialog()
    }

    /**
     * Both branches end in updateAddress, so a null from the default-address request switches the
     * view to the add-address prompt.
     */
    private fun onAddressChanged(entity: AddressEntity?) {
        if (null != entity) {
            updateAddress(entity)
        } else {
            updateAddress(null)
        }
    }


    /**
     * The stored address is the one the commit click checks and sends. With null, the name, phone
     * and address rows are hidden and only the add-address prompt shows.
     */
    private fun updateAddress(entity: AddressEntity?) {
        addressEntity = entity
        if (null == entity) {
            findViewById<LinearLayout>(R.id.ll_userInfo).gone()
            findViewById<TextView>(R.id.tv_address).gone()
            findViewById<TextView>(R.id.tv_add_address).visible()
        } else {
            findViewById<LinearLayout>(R.id.ll_userInfo).visible()
            findViewById<TextView>(R.id.tv_address).visible()
            findViewById<TextView>(R.id.tv_add_address).gone()
            findViewById<TextView>(R.id.tv_phoneNumber).text = entity.addressPhone
            findViewById<TextView>(R.id.tv_address).text =
                entity.addressDistrict + entity.addressDetail
            // addressSex is compared with the enum constant names, and any other value adds no
            // suffix. For example, name "Li" with MAN gives "Li(先生)".
            val sex = when (entity.addressSex) {
                SexEnum.MAN.name -> "(先生)"
                SexEnum.WOMAN.name -> "(女士)"
                else -> {
                    ""
                }
            }
            findViewById<TextView>(R.id.tv_userName).text = entity.addressName + sex
        }
    }

    private fun bindGoods() {
        val layoutGoods = findViewById<View>(R.id.layout_hey_group_goods)
        val ivIcon = layoutGoods.findViewById<NiceImageView>(R.id.iv_goods_icon)
        val tvTitle = layoutGoods.findViewById<SmartTextView>(R.id.tv_goods_title)
        val tvPrice = layoutGoods.findViewById<SmartTextView>(R.id.tv_goods_price)

        ImageUtils.loadImage(this, ivIcon, joinEntity?.iconUrl)
        tvTitle.text = joinEntity?.heyName
        // One formatted span is built from totalAmount and reused for the goods price and all
        // three total fields, so the four always show the same amount.
        val priceText = TextFormatter.buildYuanSpan(joinEntity?.totalAmount, 12)
        tvPrice.text = priceText
        findViewById<TextView>(R.id.tv_total).text = priceText
        findViewById<TextView>(R.id.tv_total_price).text = priceText
        findViewById<TextView>(R.id.tv_total_pay).text = priceText
    }
}
