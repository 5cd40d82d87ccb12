/*
 * The decoration only acts in RecyclerView's layout pass: getItemOffsets runs for each child and
 * splits each gap between the left and right insets by column, so every cell gives up the same
 * total width. withOffset and setSpaceMode change fields that getItemOffsets reads, so a change
 * shows on the next layout pass.
 */
package com.dortalor.tuanpin.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even [space] px gaps between the cells of a grid or staggered grid, the span count and column
 * taken from the layout manager. With [includeEdge] the outer edges get the same gap; without it
 * only the gaps between cells. The first [withOffset] items (headers) get no space.
 */
class GridSpaceItemDecoration(
    private val space: Int,
    private var includeEdge: Boolean = false,
) : RecyclerView.ItemDecoration() {

    private var offset = 0

    /** The first [count] adapter items are not cells of the grid. */
    fun withOffset(count: Int): GridSpaceItemDecoration {
        offset = count
        return this
    }

    /** [MODE_BETWEEN]: gaps between cells only; [MODE_EDGE]: the outer edges too. */
    fun setSpaceMode(mode: Int): GridSpaceItemDecoration {
        includeEdge = mode == MODE_EDGE
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Header items before offset get a negative position and keep an empty rect. NO_POSITION
        // (-1) minus offset is negative too, so detached views are skipped the same way.
        val position = parent.getChildAdapterPosition(view) - offset
        if (position < 0) return
        val params = view.layoutParams
        // Any other layout manager is treated as a single column at index 0.
        val (spanCount, column) = when (val manager = parent.layoutManager) {
            is GridLayoutManager -> manager.spanCount to (params as GridLayoutManager.LayoutParams).spanIndex
            is StaggeredGridLayoutManager -> manager.spanCount to (params as StaggeredGridLayoutManager.LayoutParams).spanIndex
            else -> 1 to 0
        }
        // The first spanCount positions count as the top row, which gets top space only in edge
        // mode.
        val firstRow = position < spanCount
        if (includeEdge) {
            // With space 30 and 3 spans, columns get left/right 30/10, 20/20 and 10/30. Each cell
            // loses 40, and each inner gap is 10+20=30, matching the outer edges.
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
            if (firstRow) outRect.top = space
            outRect.bottom = space
        } else {
            // With space 30 and 3 spans, columns get left/right 0/20, 10/10 and 20/0. Each cell
            // loses 20, each inner gap is 20+10=30, and the outer edges stay at 0.
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
            if (!firstRow) outRect.top = space
        }
    }

    companion object {
        const val MODE_BETWEEN = 0
        const val MODE_EDGE = 1
    }
}
