/*
 * Shows navigation entries as an icon and a title, and marks one entry by setting the selected
 * state on both views so state-based drawables and text colors can switch. Selection changes go
 * through updateSelectedPosition, which rebinds every row.
 */
package com.dortalor.tuanpin.ui.adapter

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.shape.view.ShapeTextView
import com.dortalor.tuanpin.R

class NavigationAdapter(data: MutableList<NavigationItem>) : BaseQuickAdapter<NavigationAdapter.NavigationItem, BaseViewHolder>(R.layout.item_navigation, data) {

    private var selectedPosition: Int = 0

    fun updateSelectedPosition(position: Int) {
        selectedPosition = position
        // A full refresh ensures that both the previously selected row and the newly selected row
        // are rebound.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: NavigationItem) {
        val imageView = holder.getView<AppCompatImageView>(R.id.iv_navigation_icon)
        val textView = holder.getView<ShapeTextView>(R.id.tv_navigation_title)

        imageView.setImageDrawable(item.drawable)
        textView.text = item.text

        // Compared with layoutPosition; position 0 stays selected until a caller changes it.
        imageView.isSelected = selectedPosition == holder.layoutPosition
        textView.isSelected = selectedPosition == holder.layoutPosition
    }

    class NavigationItem constructor(
            val text: String,
            val drawable: Drawable
    )
}
