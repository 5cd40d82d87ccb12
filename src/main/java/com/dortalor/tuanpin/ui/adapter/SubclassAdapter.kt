/*
 * Binds each SubclassModel row by writing its name and age, each turned to text with toString,
 * into the layout's two text views.
 */
package com.dortalor.tuanpin.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SubclassModel

class SubclassAdapter (data:MutableList<SubclassModel>?) :
    BaseQuickAdapter<SubclassModel, BaseViewHolder>(R.layout.fragment_home_sub_class, data)  {
    override fun convert(holder: BaseViewHolder, item: SubclassModel) {
        holder.setText(R.id.tv_subclass, item.name.toString())
            .setText(R.id.tv_sub_age,item.age.toString())
    }
}
