/*
 * Shows a paged history list with pull-to-refresh and load-more. The index field is the paging
 * cursor that all requests share. A refresh resets it to empty and replaces the list. A load-more
 * sends the cursor from the last successful response and appends the new page. Each request runs
 * on the IO dispatcher and results are applied on return. A failure closes the active indicator as
 * failed, and a thrown error also goes to ErrorHandler.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.solnevik.healthcare.R
import com.solnevik.healthcare.adapter.HistoryAdapter
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.coroutines.launchFix
import com.solnevik.healthcare.data.ErrorHandler

import kotlinx.android.synthetic.main.activity_history.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.simple.nsv.NiceStateView

class HistoryActivity : BaseHcActivity() {
    // Empty and loading states shown over the refresh layout
    private val mStateView by lazy {
        NiceStateView.newBuilder()
            .registerEmpty(R.layout.layout_empty_view)
            .registerLoading(R.layout.layout_loading)
            .wrapContent(refresh_layout)
    }
    /**
     * Paging cursor sent with every request; empty asks for the first page, and each successful
     * response replaces it with the server's next index.
     */
    private var index = ""
    /**
     * Created in initView; getData dereferences it with !!, so it must exist before any successful
     * response is applied.
     */
    private var adapter: HistoryAdapter? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }

    private fun getData(isRefresh: Boolean) {
        // The handler closes whichever indicator this call belongs to as failed, so a thrown
        // request does not leave the refresh or load-more spinner running.
        launchFix(CoroutineExceptionHandler { _, throwable ->
            if (isRefresh) refresh_layout.finishRefresh(false) else refresh_layout.finishLoadMore(false)
            ErrorHandler.handle(throwable)
        }) {
            val response = withContext(Dispatchers.IO) {
                HttpRequestHelper.instance.api?.getHistory(index)
            }
            // Only a successful response changes the cursor or the list. A failed or null one
            // leaves both untouched and ends the indicator as a thrown request does.
            if (response?.isSucess == true) {
                index = response.data.index
                // When the server reports no further pages, load-more is disabled; a refresh still
                // closes its own indicator below.
                if (!response.data.hasNext)
                    refresh_layout.finishLoadMoreWithNoMoreData()
                if (isRefresh) {
                    refresh_layout.finishRefresh(true)
                    // Clearing then adding replaces the whole list, so every row is redrawn rather
                    // than only the inserted ones.
                    adapter?.data?.clear()
                    adapter!!.data.addAll(response.data.list)
                    adapter!!.notifyDataSetChanged()
                    if (response.data.list.isNullOrEmpty()) {
                        mStateView.showEmpty()
                    } else {
                        mStateView.showContent()
                    }
                } else {
                    refresh_layout.finishLoadMore(response.isSucess)
                    adapter!!.data.addAll(response.data.list)
                    // The insert start is the size before appending: with 20 rows and a page of 10
                    // the size becomes 30, so rows 20 to 29 are announced.
                    adapter!!.notifyItemRangeInserted(adapter!!.data.size - response.data.list.size, response.data.list.size)
                }
            } else if (isRefresh) refresh_layout.finishRefresh(false) else refresh_layout.finishLoadMore(false)
        }

    }

    private fun initRecy() {
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun getLayoutRes(): Int = R.layout.activity_history

    override fun initData() {
        getData(true)
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_common_out.setBackgroundColor(Color.WHITE)
        adapter = HistoryAdapter(this)
        tv_title.text = "历史记录"
        refresh_layout.setOnRefreshListener(OnRefreshListener {
            // Clearing the cursor first makes the refresh request the first page, not the page
            // after the last one loaded.
            index = ""
            getData(true)
        })
        refresh_layout.setOnLoadMoreListener(OnLoadMoreListener {
            getData(false)
        })
        // Starts the refresh animation and fires the refresh listener above, which loads the first
        // page.
        refresh_layout.autoRefresh()
        initRecy()
    }
}
