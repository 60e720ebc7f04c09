/*
 * Sends an advance request for one alarm. On success it writes response.data into the alarmStatus
 * of the adapter row at pos, resets the adapter to the copied list and refreshes recent cares. A
 * toast then says whether the alarm is now completed. Every error shows one generic failure toast,
 * without the server's message.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.util.ToastUtil

/**
 * pos must index the adapter's current items, because the copied list is changed at that index.
 */
class FinishAlarmTask(
    private val fragment: DateFragment,
    private val alarmId: String,
    private val pos: Int
) {

    suspend fun execute() {
        // If api is null, the request is skipped and no toast appears.
        HttpRequestHelper.instance.api?.advanceAlarm(alarmId)
            ?.let { response ->
                HttpRequestHelper.instance.executeResponse(
                    response = response,
                    successBlock = { alarmStatus ->
                        val origin = arrayListOf<CareBean>()
                        origin.addAll(fragment.mAdapter.items as MutableList<CareBean>)
                        origin[pos].alarmStatus = response.data
                        fragment.mAdapter.items = origin
                        fragment.mAdapter.notifyDataSetChanged()
                        CareRecentlyHelper.instance.refreshRecentCares(origin)
                        if (alarmStatus == 1) {
                            ToastUtil.show("提醒已完成")
                        } else {
                            // Any status value other than 1 reports that completion was undone.
                            ToastUtil.show("提醒已取消完成")
                        }
                    },
                    errorBlock = {
                        ToastUtil.show("操作失败")
                    }
                )
            }
    }
}
