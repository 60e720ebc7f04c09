package com.solnevik.healthcare.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnevik.healthcare.R
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.util.ToastUtil

/**
 * Requires a logged-in session, because userId!! throws when it is null. When api is null, no
 * request is made and the refresh indicator is left unchanged.
 */
suspend fun DateFragment.fetchHomeAlarm() {
    HttpRequestHelper.instance.api?.getHomeAlarmAt(
        contactId = "",
        userId = UserSession.instance.getUserId()!!,
        timestamp = dateTime
    )?.run {
        HttpRequestHelper.instance.executeResponse(this, {
            it.also {
                JobDataHandler(this@fetchHomeAlarm)(it)
                // The refresh indicator is cleared here only when the result is empty.
                if (it.items.isNullOrEmpty()) {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.srl_layout).isRefreshing) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_layout).isRefreshing =
                            false
                    }

                    showEmpty()
                }
            }
        }, {
            ToastUtil.show(it.msg)
            view!!.findViewById<SwipeRefreshLayout>(R.id.srl_layout).isRefreshing = false
            showEmpty()
        })
    }
}
