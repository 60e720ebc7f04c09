// Stand-in for NiceStateView's LayoutStateView (me.simple.nsv.view): a FrameLayout that takes the
// wrapped view's place and shows either it or the loading/empty layout (inflated on first use).
package me.simple.nsv.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import me.simple.nsv.NiceStateView

class LayoutStateView(
    private val content: View,
    private val loadingLayout: Int,
    private val emptyLayout: Int
) : FrameLayout(content.context), NiceStateView {

    private val stateViews = HashMap<Int, View>()

    init {
        val parent = content.parent as? ViewGroup
        val params = content.layoutParams
        if (parent != null) {
            val index = parent.indexOfChild(content)
            parent.removeViewAt(index)
            if (params != null) parent.addView(this, index, params) else parent.addView(this, index)
        } else if (params != null) {
            layoutParams = params
        }
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun showLoading() = show(loadingLayout)

    override fun showEmpty() = show(emptyLayout)

    override fun showContent() = show(0)

    /** Shows the layout [layoutRes], or the content when it is 0 (nothing registered). */
    private fun show(layoutRes: Int) {
        if (layoutRes != 0 && !stateViews.containsKey(layoutRes)) {
            val view = LayoutInflater.from(context).inflate(layoutRes, this, false)
            stateViews[layoutRes] = view
            addView(view)
        }
        content.visibility = if (layoutRes == 0) View.VISIBLE else View.GONE
        for ((res, view) in stateViews) {
            view.visibility = if (res == layoutRes) View.VISIBLE else View.GONE
        }
    }
}
