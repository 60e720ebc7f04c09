/*
 * A SmartRefreshLayout footer: a SimpleComponent holding one centred TextView that fills it. The
 * layout calls setNoMoreData to switch the text between the load-more prompt and the no-more
 * message. Returning true tells the layout that the footer shows that state itself.
 */
package com.solnevik.healthcare.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The history list's load-more footer: a line of text that also says when there is no more to load
 * (SmartRefreshLayout's kernel ships no footer, and a plain view cannot show that state).
 */
class LoadMoreFooter(context: Context, attrs: AttributeSet?) : SimpleComponent(context, attrs, 0), RefreshFooter {

    private val textView = TextView(context).apply { gravity = Gravity.CENTER; text = "上拉加载更多" }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        textView.text = if (noMoreData) "没有更多了" else "上拉加载更多"
        return true
    }
}
