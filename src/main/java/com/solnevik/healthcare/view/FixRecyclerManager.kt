/*
 * Runs LinearLayoutManager's layout pass inside a catch for IndexOutOfBoundsException and prints
 * the stack trace instead of crashing. The three constructor arguments pass straight through to
 * LinearLayoutManager.
 */
package com.solnevik.healthcare.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that survives RecyclerView's "inconsistency detected" crash, which a list
 * replaced while it is laid out can raise: that layout pass is dropped and the next one draws the
 * new data.
 */
class FixRecyclerManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
