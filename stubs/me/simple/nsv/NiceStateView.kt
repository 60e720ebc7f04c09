// Stand-in for NiceStateView (me.simple.nsv, not served): a builder that wraps a content view so it
// can be swapped for registered loading and empty layouts.
package me.simple.nsv

import android.view.View
import me.simple.nsv.view.LayoutStateView

interface NiceStateView {
    fun showLoading()
    fun showEmpty()
    fun showContent()

    class Builder {
        private var loadingLayout = 0
        private var emptyLayout = 0

        fun registerLoading(layoutRes: Int) = apply { loadingLayout = layoutRes }

        fun registerEmpty(layoutRes: Int) = apply { emptyLayout = layoutRes }

        /** Puts a LayoutStateView in the content's place in its parent, holding the content. */
        fun wrapContent(content: View?): LayoutStateView =
            LayoutStateView(requireNotNull(content) { "no content view to wrap" }, loadingLayout, emptyLayout)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
