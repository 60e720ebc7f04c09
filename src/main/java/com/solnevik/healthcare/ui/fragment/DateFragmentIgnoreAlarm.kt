/*
 * Sends an ignore-alarm request. On success it writes the returned status into item pos, refreshes
 * the list and the recent-cares cache, and shows a status-specific toast. On failure it shows a
 * fixed toast.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.util.ToastUtil

suspend fun DateFragment.ignoreAlarmRequest(alarmId: String, pos: Int) {
    // If api is null, no request is made and nothing is shown.
    HttpRequestHelper.instance.api?.ignoreAlarm(
        alarmId
    )?.run {
        HttpRequestHelper.instance.executeResponse(this, {
            it.also {
                val origin = arrayListOf<CareBean>()
                // Builds a new list copy for the adapter; pos must index an existing item, or
                // origin[pos] throws.
                origin.addAll(mAdapter.items as MutableList<CareBean>)
                origin[pos].alarmStatus = it
                mAdapter.items = origin
                mAdapter.notifyDataSetChanged()
                CareRecentlyHelper.instance.refreshRecentCares(origin)
                // A status of 2 picks the first toast; any other value picks the second.
                if (it == 2) {
                    ToastUtil.show("\u63d0\u9192\u5df2\u5ffd\u7565")
                } else {
                    ToastUtil.show("\u63d0\u9192\u5df2\u53d6\u6d88\u5ffd\u7565")
                }
            }
        }, {
            ToastUtil.show("\u64cd\u4f5c\u5931\u8d25")
        })
    }
}
