/*
 * Builds on the base activity's hooks. initView looks up the views and wires clicks, initData
 * reads the extras and fills those views from an existing address, and initObservers waits on
 * AddressVM. Because initData writes into views that initView looked up, it needs initView to have
 * run first. Saving shows a loading dialog and passes every field to AddressVM.saveAddress. Either
 * saveResult or generalError dismisses the dialog, but only saveResult closes the screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.amap.api.services.core.PoiItem
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.viewmodel.AddressVM

/**
 * 新增/编辑收货地址。"ADD" 新增，其他类型编辑 extra "address" 给出的地址；保存成功后以 RESULT_OK 返回。
 * 所在地区在地图上选（LocationActivity），选中的地点填入地区和详细地址。
 */
class AddressEditActivity : AppActivity() {
    /**
     * Lazy, so the view model is created on first use, after the activity exists.
     */
    private val viewModel: AddressVM by lazy { ViewModelProvider(this).get(AddressVM::class.java) }
    /**
     * Falls back to "ADD" when the extra is missing. Any other value goes to saveAddress
     * unchanged.
     */
    private var type: String = "ADD"
    /**
     * Null for a new address. When present, its addressId is the last argument to saveAddress.
     */
    private var address: AddressEntity? = null
    /**
     * The chosen label's text, or null if none was picked. It is sent with the save exactly as it
     * is.
     */
    private var label: String? = null

    private lateinit var etName: EditText
    private lateinit var cbMan: RadioButton
    private lateinit var cbWoman: RadioButton
    private lateinit var etPhone: EditText
    private lateinit var dtvArea: TextView
    private lateinit var etAddress: EditText
    private lateinit var labelViews: List<TextView>
    private lateinit var switchDefault: SwitchCompat
    private lateinit var btnSave: Button

    override fun getLayoutId(): Int = R.layout.address_activity_edit

    override fun initView() {
        etName = findViewById(R.id.et_name)
        cbMan = findViewById(R.id.cb_man)
        cbWoman = findViewById(R.id.cb_woman)
        etPhone = findViewById(R.id.et_phoneNumber)
        dtvArea = findViewById(R.id.dtv_area)
        etAddress = findViewById(R.id.et_address)
        // Labels are matched by their displayed text, not by position in this list.
        labelViews = listOf(findViewById(R.id.tag_home), findViewById(R.id.tag_company), findViewById(R.id.tag_school))
        switchDefault = findViewById(R.id.switch_isDefault)
        btnSave = findViewById(R.id.btn_save)
        // setOnClickListener takes varargs, so the label list is spread in after the two fixed
        // views.
        setOnClickListener(btnSave, dtvArea, *labelViews.toTypedArray())
    }

    override fun initData() {
        type = intent.getStringExtra("TYPE") ?: "ADD"
        address = intent.getParcelableExtra("address")
        setTitle(if (type == "ADD") "新增收货地址" else "编辑收货地址")
        address?.let {
            etName.setText(it.addressName)
            // Sex is stored as the enum's name. A value matching neither name leaves both buttons
            // unchecked.
            cbMan.isChecked = SexEnum.MAN.name == it.addressSex
            cbWoman.isChecked = SexEnum.WOMAN.name == it.addressSex
            etPhone.setText(it.addressPhone)
            dtvArea.text = it.addressDistrict
            etAddress.setText(it.addressDetail)
            selectLabel(it.addressLabel)
            // A null default flag counts as not default.
            switchDefault.isChecked = it.addressDefault ?: false
        }
    }

    override fun initObservers() {
        viewModel.saveResult.observe(this) {
            hideLoading()
            toast(it.msg)
            // Reached only on a successful save, so the starter sees RESULT_OK only when something
            // was stored.
            setResult(Activity.RESULT_OK)
            finish()
        }
        viewModel.generalError.observe(this) {
            hideLoading()
            toast(it.errorMessage)
        }
    }

    private fun hideLoading() = dismissLoadingDialog()

    private fun selectLabel(text: String?) {
        label = text
        // Selects only the view whose text equals the label. A label matching none clears every
        // view, while label still keeps the text.
        labelViews.forEach { it.isSelected = it.text.toString() == text }
    }

    override fun onClick(view: View?) {
        if (view == btnSave) {
            save()
        } else if (view == dtvArea) {
            LocationActivity.requestLocation(this, REQUEST_LOCATION)
        } else if (view is TextView && view in labelViews) {
            selectLabel(view.text.toString())
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_LOCATION || resultCode != Activity.RESULT_OK) return
        // Requires both the right request code and RESULT_OK. A missing PoiItem extra also stops
        // here, leaving the fields unchanged.
        val place = data?.getParcelableExtra<PoiItem>("address") ?: return
        // The area is provinceName, cityName and adName joined with no separator. The detail is
        // snippet followed by title, and it overwrites whatever was typed.
        dtvArea.text = place.provinceName + place.cityName + place.adName
        etAddress.setText(place.snippet + place.title)
    }

    private fun save() {
        val name = etName.text.toString().trim()
        val phone = etPhone.text.toString().trim()
        // Only name and phone are required. Area, detail, label and sex may be empty or null.
        if (name.isEmpty()) {
            toast("请输入收货人姓名")
            return
        }
        if (phone.isEmpty()) {
            toast("请输入手机号码")
            return
        }
        // Null when neither radio button is checked.
        val sex = if (cbMan.isChecked) SexEnum.MAN.name else if (cbWoman.isChecked) SexEnum.WOMAN.name else null
        showLoadingDialog()
        viewModel.saveAddress(type, label, name, phone, sex, dtvArea.text.toString(),
            etAddress.text.toString().trim(), switchDefault.isChecked, address?.addressId)
    }

    companion object {
        private const val REQUEST_LOCATION = 102

        fun start(activity: Activity, type: String, address: AddressEntity? = null) {
            val intent = Intent(activity, AddressEditActivity::class.java)
            intent.putExtra("TYPE", type)
            intent.putExtra("address", address)
            // Started for a result so the caller learns of a save through RESULT_OK.
            activity.startActivityForResult(intent, 101)
        }
    }
}
