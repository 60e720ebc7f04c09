/*
 * Maps every ILoadingAction call onto the spinner of the SwipeRefreshLayout given to build:
 * completeRefreshLoading hides it and every other action shows it. build returns the delegate for
 * chaining, and calling it again moves control to the new layout.
 */
package com.solnevik.healthcare.util

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnevik.core_lib.interf.ILoadingAction

/**
 * Shows loading as the spinner of a SwipeRefreshLayout; until build is called it shows nothing.
 */
class RefreshLoadingDelegate : ILoadingAction {

    private var refreshLayout: SwipeRefreshLayout? = null

    fun build(layout: SwipeRefreshLayout): RefreshLoadingDelegate {
        refreshLayout = layout
        return this
    }

    private fun setRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    override fun completeRefreshLoading() = setRefreshing(false)

    override fun load() = setRefreshing(true)

    override fun refresh() = setRefreshing(true)

    override fun showLoading() = setRefreshing(true)

    override fun showLoadingNoCancel() = setRefreshing(true)

    override fun showLoadingWithCallBack() = setRefreshing(true)
}
