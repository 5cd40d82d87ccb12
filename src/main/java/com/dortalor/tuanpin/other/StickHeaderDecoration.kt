/*
 * Draws grouped section headers for a vertical RecyclerView backed by StickHeaderEntity items,
 * where consecutive entries with the same groupName form a group. getItemOffsets reserves header
 * space above each group's first item and a 1px gap above all others. onDraw paints headers and
 * dividers into those gaps. onDrawOver paints a header pinned at the top for the first visible
 * item's group, pushing it upward as the next group's header arrives. Adapter positions must index
 * the same list this decoration holds.
 */
package com.dortalor.tuanpin.other

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.StickHeaderEntity

import app.util.DensityUtil

class StickHeaderDecoration(context: Context, val list: MutableList<StickHeaderEntity>) : RecyclerView.ItemDecoration() {

    /**
     * The getter reads list each time, so changes to the mutable list show on the next layout or
     * draw pass.
     */
    private val mList: List<StickHeaderEntity> get() = list

    private val headerHeight: Int = dp2px(context, 40f)
    private var headerPaint: Paint? = null
    private var dividerPaint: Paint? = null
    private var textPaint: Paint? = null
    private val textPadding: Int = dp2px(context, 14f)
    private var textBounds: Rect? = null

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 40dp gives 110.5,
     * which becomes 110.
     */
    private fun dp2px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    init {
        textBounds = Rect()
        headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = context.resources.getColor(R.color.color_F5F5F5)
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.textSize = DensityUtil.sp2px(context, 14f).toFloat()
            it.color = Color.BLACK
        }
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = Color.GRAY
        }
    }

    /**
     * These offsets must match onDraw: headerHeight above group starts, and a 1px strip where the
     * divider is painted.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        if (isFirstInGroup(position)) {
            outRect.top = headerHeight
        } else {
            outRect.top = 1
        }
    }

    /**
     * Position 0 always starts a group; any other item starts one when its groupName differs from
     * the previous item's. For names A, A, B, positions 0 and 2 return true.
     */
    fun isFirstInGroup(i: Int): Boolean {
        return i == 0 || mList.size == 1 || mList[i - 1].groupName != mList[i].groupName
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mList.isEmpty()) return

        val childCount = parent.childCount
        if (childCount <= 0) {
            return
        }

        for (i in 0 until childCount) {
            val childView = parent.getChildAt(i)
            val position = parent.getChildLayoutPosition(childView)

            val isFirstInGroup = isFirstInGroup(position)
            val left = parent.paddingLeft.toFloat()
            val right = (parent.width - parent.paddingRight).toFloat()
            if (isFirstInGroup) {
                // The header rectangle fills the headerHeight gap reserved above the child and
                // ends at its top edge.
                c.drawRect(left, (childView.top - headerHeight).toFloat(),
                        right, childView.top.toFloat(), headerPaint!!)
                if (textPaint != null) {
                    textPaint!!.getTextBounds(mList[position].groupName, 0, mList[position].groupName?.length ?: 0, textBounds)
                }

                // The baseline sits at the header's centre plus half the measured text height.
                // With headerHeight 110 and text height 40, it lands 75px below the header top.
                c.drawText(mList[position].groupName ?: "", left + textPadding, (childView.top - headerHeight + headerHeight / 2 + textBounds!!.height() / 2).toFloat(), textPaint!!)
            } else {
                // The divider fills the 1px gap from getItemOffsets, inset by textPadding on both
                // sides.
                c.drawRect(left + textPadding, (childView.top - 1).toFloat(),
                        right - textPadding, childView.top.toFloat(), dividerPaint!!)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mList.isEmpty()) return
        // The cast requires a LinearLayoutManager; any other layout manager throws
        // ClassCastException here.
        val layoutManager = parent.layoutManager as LinearLayoutManager

        val position = layoutManager.findFirstVisibleItemPosition()
        val childView = parent.findViewHolderForAdapterPosition(position)!!.itemView
        // True when the item after the first visible one starts a new group, which means the
        // incoming header must push the pinned one up.
        val isFirstInGroup = position + 1 < mList.size && isFirstInGroup(position + 1)
        val top = parent.paddingTop.toFloat()
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        if (isFirstInGroup) {

            // remain is how much of the first visible item still shows below the top. With
            // headerHeight 110 and a child bottom of 60, remain is 60, and both the rectangle's
            // bottom and the text rise by 50.
            val remain = childView.bottom.coerceAtMost(headerHeight)
            c.drawRect(left,
                    top + childView.top - headerHeight,
                    right, top + remain, headerPaint!!)
            if (textPaint != null) {
                textPaint!!.getTextBounds(mList[position].groupName, 0, mList[position].groupName?.length ?: 0, textBounds)
            }

            c.drawText(
                    mList[position].groupName ?: "",
                    left + textPadding,
                    top + headerHeight / 2 + textBounds!!.height() / 2 - (headerHeight - remain),
                    textPaint!!)
        } else {
            // With no group boundary next, the pinned header is drawn at full height from the top
            // padding for the first visible item's group.
            c.drawRect(left, top, right, top + headerHeight, headerPaint!!)
            if (textPaint != null) {
                textPaint!!.getTextBounds(mList[position].groupName, 0, mList[position].groupName?.length ?: 0, textBounds)
            }

            c.drawText(
                    mList[position].groupName ?: "",
                    left + textPadding,
                    top + headerHeight / 2 + textBounds!!.height() / 2,
                    textPaint!!)
        }

        c.save()

    }
}
