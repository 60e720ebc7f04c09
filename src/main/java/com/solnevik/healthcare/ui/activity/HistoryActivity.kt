package com.solnevik.healthcare.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.c.e_2
import com.scwang.smart.refresh.layout.c.g_2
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

import me.simple.nsv.d_2

class HistoryActivity : BaseHcActivity() {
    // Empty and loading states shown over the refresh layout
    private val mStateView by lazy {
        d_2.a.a()
            .d(R.layout.layout_empty_view)
            .h(R.layout.layout_loading)
            .m(refresh_layout)
    }
    /**
     * Paging cursor taken from each successful response and sent with the next request.
     * Pull-to-refresh resets it to empty.
     */
    private var index = ""
    private var adapter: HistoryAdapter? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }

    private fun getData(isRefresh: Boolean) {
        // A thrown request ends whichever indicator started it, using the same call as success but
        // with false.
        launchFix(CoroutineExceptionHandler { _, throwable ->
            if (isRefresh) refresh_layout.l(false) else refresh_layout.M(false)
            ErrorHandler.handle(throwable)
        }) {
            val re = withContext(Dispatchers.IO) {
                HttpRequestHelper.getInstance().api2?.getHistory(index)
            }
            // Only a successful response changes the cursor or the list. A failed or null one
            // leaves both untouched.
            if (re?.isSucess == true) {
                index = re.data.index
                if (!re.data.hasNext)
                    refresh_layout.y()
                if (isRefresh) {
                    refresh_layout.l(true)
                    adapter?.J()?.clear()
                    // The adapter is assigned in initView, so these non-null assertions throw if
                    // data arrives before it.
                    adapter!!.J().addAll(re.data.list)
                    adapter!!.m()
                    if (re.data.list.isNullOrEmpty()) {
                        mStateView.b()
                    } else {
                        mStateView.e()
                    }
                } else {
                    refresh_layout.M(re.isSucess)
                    adapter!!.J().addAll(re.data.list)
                    adapter!!.t(adapter!!.J().lastIndex + 1, re.data.list.size)
                }
            }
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
        refresh_layout.a0(g_2 {
            // Reset the cursor so a refresh reloads from the start instead of continuing after the
            // last page.
            index = ""
            getData(true)
        })
        refresh_layout.x0(e_2 {
            getData(false)
        })
        refresh_layout.B()
        // Must run after the adapter is created, or the list gets a null adapter.
        initRecy()
    }
}
