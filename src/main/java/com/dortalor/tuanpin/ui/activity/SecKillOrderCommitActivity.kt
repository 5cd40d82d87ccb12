/*
 * Shows the confirmation step for a seckill order and submits it. initData reads the session id,
 * goods spec and address from the launch intent, then fills in the address block and the goods and
 * price block. observeViewModel wires the commit, error and blind box streams, then triggers the
 * blind box load. Picking an address goes out to AddressListActivity and comes back through
 * onActivityResult into showAddress. showAddress also sets the address field, which the commit
 * button checks before calling SecKillVM.commitOrder. A successful commit opens PayActivity and
 * closes this screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.layout.ShapeConstraintLayout
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.base.widget.view.PressAlphaTextView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.BlindBoxEntity
import com.dortalor.tuanpin.entity.SecKillGoodsSpecMsgEntity
import com.dortalor.tuanpin.entity.enums.OrderTypeEnum
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.extension.format
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.BlindBoxPreviewAdapter
import com.dortalor.tuanpin.viewmodel.BlindVM
import com.dortalor.tuanpin.viewmodel.SecKillVM
import app.util2.ImageUtils
import app.util2.TextFormatter

/**
 * desc   : 秒杀商品成立后的订单
 *
 */
class SecKillOrderCommitActivity : AppActivity() {
    /**
     * Passed to AddressListActivity.start and matched in onActivityResult, so the two places must
     * use the same value.
     */
    private val addressRequestCode = 256
    private var addressLayout: ShapeConstraintLayout? = null
    /**
     * ViewModelProvider(this) scopes both view models to this activity, and the lazy wrappers
     * defer creation until first use in observeViewModel or onClick.
     */
    private val secKillVmLazy = lazy { ViewModelProvider(this).get(SecKillVM::class.java) }
    private val blindVmLazy = lazy { ViewModelProvider(this).get(BlindVM::class.java) }
    private val secKillVM by secKillVmLazy
    private val blindVM by blindVmLazy
    /**
     * Set only by showAddress; a null value here blocks the order commit.
     */
    private var address: AddressEntity? = null
    /**
     * initData fills this with a non-null cast, so start callers must pass a goodsSpec.
     */
    private var goodsSpec: SecKillGoodsSpecMsgEntity? = null
    /**
     * Read from the intent and forwarded unchanged to commitOrder.
     */
    private var sasId: String? = null

    companion object {
        fun start(
            context: Context,
            sasId: String?,
            goodsName: String?,
            goodsIcon: String?,
            address: AddressEntity?,
            goodsSpec: SecKillGoodsSpecMsgEntity?
        ) {
            // These extra keys must match the ones read in initData and showGoodsInfo; address
            // travels as a Parcelable, goodsSpec as a Serializable.
            val intent = Intent(context, SecKillOrderCommitActivity::class.java)
            intent.putExtra("KEY_SASID", sasId)
            intent.putExtra("KEY_GOODS_NAME", goodsName)
            intent.putExtra("KEY_GOODS_ICON", goodsIcon)
            intent.putExtra("KEY_ADDRESS", address)
            intent.putExtra("KEY_GS_DATA", goodsSpec)

            context.startActivity(intent)
        }

    }

    override fun observeViewModel() {
        secKillVM.commitResult.observe(this) { response ->
            dismissLoadingDialog()
            // The order total, code and creation time come from the server response, not from the
            // prices shown on this screen.
            PayActivity.start(
                this,
                response.orderTotal,
                null,
                response.orderCode,
                response.createdTime,
                OrderTypeEnum.SEC_KILL
            )
            // Finishing means that leaving the payment screen does not return here for a second
            // commit.
            finish()
        }
        // Dismisses the loading dialog opened by the commit click, so the user can retry.
        secKillVM.errorResult.observe(this) { errorEntity ->
            showToast(errorEntity.errorMessage)
            dismissLoadingDialog()
        }
        // A null or empty list hides the whole blind box section instead of showing an empty row.
        blindVM.blindBoxes.observe(this) { data ->
            if (data.isNullOrEmpty()) {
                findViewById<ConstraintLayout>(R.id.cl_blindBox).gone()
            } else {
                findViewById<ConstraintLayout>(R.id.cl_blindBox).visible()
                setupBlindBoxList(data)
            }
        }
        // Any load error also hides the section, then shows the message.
        blindVM.error.observe(this) { e ->
            findViewById<ConstraintLayout>(R.id.cl_blindBox).gone()
            showToast(e?.errorMessage)
        }
        // Called after the observers are registered, so they receive the result of this load.
        blindVM.loadBlindBoxList()
    }

    override fun initData() {
        // This local shadows the field; showAddress is what stores it in the field.
        val address = intent.getParcelableExtra<AddressEntity>("KEY_ADDRESS")
        goodsSpec = intent.getSerializableExtra("KEY_GS_DATA") as SecKillGoodsSpecMsgEntity
        sasId = intent.getStringExtra("KEY_SASID")
        showAddress(address)
        // Kept in a field because onClick matches the clicked view against this reference.
        addressLayout = findViewById<View>(R.id.cl_address) as ShapeConstraintLayout?
        setOnClickListener(
            findViewById<DrawableTextView>(R.id.tv_more),
            findViewById<PressAlphaTextView>(R.id.tv_commit),
            addressLayout,
            findViewById<LinearLayout>(R.id.ll_agreement)
        )
        showGoodsInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a different request code leaves the current address in place.
        if (RESULT_OK == resultCode && requestCode == addressRequestCode) {
            // Reads the picked address from the "address" extra of the result intent.
            showAddress(data?.getParcelableExtra("address"))
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Each branch compares the clicked view with the view found by id, which works because
        // findViewById returns the same View instances.
        when (view) {
            findViewById<DrawableTextView>(R.id.tv_more) -> {
                BlindBoxActivity.start(this)
            }
            // A tap anywhere on the agreement row flips the checkbox.
            findViewById<LinearLayout>(R.id.ll_agreement) -> {
                val checkbox = findViewById<CheckBox>(R.id.checkbox)
                checkbox.isChecked = !checkbox.isChecked
            }
            addressLayout -> {
                AddressListActivity.start(this, "select", addressRequestCode)
            }
            findViewById<PressAlphaTextView>(R.id.tv_commit) -> {
                //提交订单
                if (address == null) {
                    showToast("请添加收货地址")
                    return
                }
                showLoadingDialog()
                // The remark comes from the edit text as typed, and the spec id is null if
                // goodsSpec is null.
                secKillVM.commitOrder(
                    sasId,
                    address,
                    goodsSpec?.gsId,
                    findViewById<RegexEditText>(R.id.et_remark).text.toString()
                )
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seckill_order_commit
    }

    private fun showAddress(address: AddressEntity?) {
        this.address = address
        val addressView = findViewById<LinearLayout>(R.id.ll_userInfo)
        val addressEmpty = findViewById<TextView>(R.id.tv_add_address)
        val sexTxt = findViewById<TextView>(R.id.tv_sex)
        val phoneTxt = findViewById<TextView>(R.id.tv_phone)
        val addressTxt = findViewById<TextView>(R.id.tv_address)
        // Without an address, the user info and address lines are hidden and the add prompt is
        // shown.
        if (address == null) {
            addressView.gone()
            addressTxt.gone()
            addressEmpty.visible()
        } else {
            addressView.visible()
            addressTxt.visible()
            addressEmpty.gone()
            phoneTxt.text = address.addressPhone
            // Joins the district and the detail directly, with no separator between them.
            addressTxt.text = address.addressDistrict + address.addressDetail

            // addressSex is compared with the enum names, so "MAN" adds "(先生)", "WOMAN" adds
            // "(女士)", and any other value adds nothing.
            val sex: String = if (SexEnum.MAN.name == address.addressSex)
                "(先生)"
            else if (SexEnum.WOMAN.name == address.addressSex) "(女士)"
            else ""
            sexTxt.text = address.addressName + sex
        }
    }

    private fun setupBlindBoxList(data: List<BlindBoxEntity>) {
        // Adds a drawable divider between items in the horizontal list; the !! requires the
        // divider resource to exist.
        val divider = DividerItemDecoration(context, LinearLayout.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.recycler_w10_divider)
        divider.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.rv_blindBox).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.rv_blindBox).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The adapter gets a mutable copy of the observed list.
        val adapter = BlindBoxPreviewAdapter(data.toMutableList())
        findViewById<RecyclerView>(R.id.rv_blindBox).adapter = adapter
        // A tap opens the detail screen for the entity at the tapped position.
        adapter.setOnItemClickListener { _, _, position ->
            BlindBoxDetailActivity.start(
                this,
                adapter.getItem(position) as BlindBoxEntity
            )
        }
    }

    private fun showGoodsInfo() {
        // Without a spec, the goods views keep their layout defaults.
        val spec = goodsSpec ?: return
        val goodsIcon = findViewById<NiceImageView>(R.id.iv_good_icon)
        val goodsName = findViewById<TextView>(R.id.tv_goods_name)
        val goodsSpecName = findViewById<TextView>(R.id.tv_spec)
        val skPrice = findViewById<TextView>(R.id.tv_price)

        // The icon and name are read from the intent here rather than stored in fields.
        ImageUtils.loadImage(this, goodsIcon, intent.getStringExtra("KEY_GOODS_ICON"))
        goodsName.text = intent.getStringExtra("KEY_GOODS_NAME")
        goodsSpecName.text = goodsSpec?.gsName
        skPrice.text = TextFormatter.buildYuanSpan(goodsSpec?.sagPrice, 12)

        // sagPrice is parsed and added to bbPrice; for example, "9.9" plus 5.0 gives 14.9 before
        // format. Both values must be non-null.
        val totalPrice = (spec.sagPrice!!.toDouble() + spec.bbPrice!!).format()

        findViewById<TextView>(R.id.tv_total_pay).text = TextFormatter.buildYuanSpan(totalPrice, 12)
        findViewById<TextView>(R.id.tv_total_price).text = TextFormatter.buildYuanSpan(totalPrice, 12)

        // The blind box breakdown appears only when bbPrice is positive, and a zero price hides
        // it.
        if (spec.bbPrice!! > 0) {
            findViewById<LinearLayout>(R.id.ll_blindBox_about).visible()
            findViewById<TextView>(R.id.tv_total).text = TextFormatter.buildYuanSpan(totalPrice, 12)
            findViewById<TextView>(R.id.tv_blindBox_price).text =
                TextFormatter.buildYuanSpan(spec.bbPrice!!.format(), 12)
        } else {
            findViewById<LinearLayout>(R.id.ll_blindBox_about).gone()
        }
    }
}
