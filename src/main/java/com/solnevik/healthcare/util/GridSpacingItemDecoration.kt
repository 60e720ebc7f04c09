/*
 * Sets each grid cell's offsets so that every column gives up the same total width and the gap
 * between columns equals horizontalSpacing. Every row except the first gets verticalSpacing above
 * it.
 */
package com.solnevik.healthcare.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of a grid: horizontalSpacing between columns, verticalSpacing between rows.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        // With spanCount 3 and horizontalSpacing 30, the columns get left/right offsets of 0/20,
        // 10/10 and 20/0. Every gap is then 20 + 10 = 30, and each cell loses 20.
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        // The first spanCount positions form the top row and get no top offset.
        outRect.top = if (position >= spanCount) verticalSpacing else 0
    }
}
