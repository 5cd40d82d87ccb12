/*
 * Shows one row per spec field, with its options in a tag flow layout. It keeps selectedSpecs,
 * indexed by row position, holding each field's chosen option. Every bind writes the row's first
 * option as its default, the last row's first bind reports the full default selection, and each
 * tag tap overwrites its row's entry and reports again.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.GoodsSelectSpecEntity
import com.dortalor.tuanpin.entity.SecKillSpecEntity
import com.zhy.view.flowlayout.TagFlowLayout
import valrator.SecKillSpecAdapter

class SpecificationDialogAdapter(
    private val specs: MutableList<SecKillSpecEntity>?,
    val selectListener: SpecificationSelectListener?
) :
    BaseQuickAdapter<SecKillSpecEntity, BaseViewHolder>(R.layout.dialog_specification_item, specs) {
    private var selectedSpecs: ArrayList<GoodsSelectSpecEntity>? = arrayListOf()
    interface SpecificationSelectListener {
        fun onSelectionChanged(selectedSpecs: ArrayList<GoodsSelectSpecEntity>?)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // This runs after super, so every bound holder stays out of the recycled pool and each row
        // keeps its own flow layout and listener.
        holder.setIsRecyclable(false)
    }

    override fun convert(holder: BaseViewHolder, item: SecKillSpecEntity) {
        holder.getView<TextView>(R.id.tv_dialog_specification_title).text = item.fieldName
        val flowLayout = holder.getView<TagFlowLayout>(R.id.flowlayout)
        val tagAdapter = SecKillSpecAdapter(context, item.sels?.toMutableList())
        tagAdapter.setSelectedList(0)
        // A field with no options stores a null gsId.
        val id = if (item.sels.isNullOrEmpty()) {
            null
        } else {
            item.sels?.get(0)?.gsId
        }
        val defaultSpec = GoodsSelectSpecEntity(
            item.fieldId,
            id
        )
        // Rows bound in order append: position 0 with an empty list adds, giving size 1. A rebind
        // of a row already in the list overwrites its entry with the first option again.
        val isNewRow = holder.adapterPosition >= (selectedSpecs?.size ?: 0)
        if (isNewRow) {
            selectedSpecs?.add(defaultSpec)
        } else {
            selectedSpecs?.set(holder.adapterPosition, defaultSpec)
        }
        flowLayout.adapter = tagAdapter
        flowLayout.setOnTagClickListener { view, position, parent ->
            selectedSpecs?.set(
                holder.adapterPosition, GoodsSelectSpecEntity(
                    item.fieldId,
                    item.sels?.get(position)?.gsId
                )
            )
            selectListener?.onSelectionChanged(selectedSpecs)

            return@setOnTagClickListener false
        }
        // This reports once, when the last row is first bound; with three specs that is position 2
        // after two adds, so the listener gets every default without a tap.
        if (isNewRow && holder.adapterPosition == specs?.lastIndex) {
            selectListener?.onSelectionChanged(selectedSpecs)
        }
    }
}
