/*
 * Works in two passes that must agree. getItemOffsets reserves size pixels below every item except
 * the last. onDraw then paints a rectangle exactly into that strip, only for the children
 * currently attached. All configuration lives in mutable fields that are read on each pass, so a
 * setter's effect shows on the next layout or draw.
 */
package com.dortalor.tuanpin.other

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space of [setSize] px under every item of a vertical list but the last, painted in [setColor]
 * (nothing painted while the colour is 0) and inset [setMargin] px from both sides; [setTopSpace]
 * px above the first item. The setters chain.
 */
class VerticalSpaceDecoration : RecyclerView.ItemDecoration() {

    /**
     * The paint's colour also works as the on/off switch for drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Kept as a float because the setters take any Number. Both the offset and the drawn height
     * truncate it with toInt, so 1.8 gives 1 px in both places and the two never disagree.
     */
    private var size = 0f
    private var margin = 0f
    private var topSpace = 0

    fun setColor(color: Int): VerticalSpaceDecoration {
        paint.color = color
        return this
    }

    fun setSize(size: Number): VerticalSpaceDecoration {
        this.size = size.toFloat()
        return this
    }

    fun setMargin(margin: Number): VerticalSpaceDecoration {
        this.margin = margin.toFloat()
        return this
    }

    fun setTopSpace(space: Int): VerticalSpaceDecoration {
        topSpace = space
        return this
    }

    // The callers' other names for the setters above.
    fun setDividerColor(color: Int) = setColor(color)
    fun setSpace(size: Number) = setSize(size)
    fun setHeight(size: Number) = setSize(size)
    fun setDividerHeight(size: Number) = setSize(size)
    fun setLineWidth(size: Number) = setSize(size)
    fun setOffset(margin: Number) = setMargin(margin)
    fun setDividerMargin(margin: Number) = setMargin(margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // Only adapter position 0 gets topSpace, so it stays above the first item even after
        // scrolling.
        if (position == 0) outRect.top = topSpace
        // state.itemCount is the count at this layout. With 5 items, positions 0..3 get the bottom
        // space and 4 gets none.
        if (position < state.itemCount - 1) outRect.bottom = size.toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // A colour of 0 is fully transparent, and a zero size has no reserved strip, so there is
        // nothing to paint.
        if (paint.color == 0 || size <= 0f) return
        val left = parent.paddingLeft + margin
        // The strip spans the list's inner width, inset by margin on both sides.
        val right = parent.width - parent.paddingRight - margin
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Skips the same last item that got no offset, plus views that are being removed.
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Adding translationY keeps the strip attached to its item while the item animates.
            val top = child.bottom + params.bottomMargin + child.translationY
            c.drawRect(left, top, right, top + size.toInt(), paint)
        }
    }
}
