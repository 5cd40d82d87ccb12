/*
 * Binds saved addresses to list rows: an optional label, the name with a gender suffix, the phone,
 * the full address and a default-address checkbox.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible

class AddressAdapter(list: MutableList<AddressEntity>?) :
    BaseQuickAdapter<AddressEntity, BaseViewHolder>(R.layout.item_address, list) {

    override fun convert(holder: BaseViewHolder, item: AddressEntity) {
        val uorMobile = holder.getView<TextView>(R.id.uor_mobile)
        // Both branches set visibility because holders are recycled; a row hidden for a blank
        // label must be shown again when it is reused for a labelled one.
        if (item.addressLabel.isNullOrBlank()) {
            uorMobile.gone()
        } else {
            uorMobile.text = item.addressLabel
            uorMobile.visible()
        }
        // addressSex is compared with SexEnum names, and null or any other value adds no suffix.
        val sex = if (SexEnum.MAN.name == item.addressSex) {
            "(先生)"
        } else if (SexEnum.WOMAN.name == item.addressSex) {
            "(女士)"
        } else {
            ""
        }
        holder.setText(R.id.uor_name, item.addressName + sex)
        holder.setText(R.id.uor_mobile_int, item.addressPhone)
        holder.setText(R.id.uor_address, item.addressDistrict + item.addressDetail)
        val checkbox = holder.getView<AppCompatCheckBox>(R.id.checkbox)
        // A null addressDefault leaves the box unchecked.
        checkbox.isChecked = item.addressDefault ?: false
    }
}
