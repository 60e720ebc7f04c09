/*
 * Deletes one alarm on the server and, on success, applies the same deletion to DateFragment's
 * list. The response goes through executeResponse. On success it syncs calendar events, removes
 * the row at pos from a copy of the adapter items, refreshes recent cares and the empty state,
 * then shows a toast. On failure it shows the server's message instead.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.CalendarCareManager
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.util.ToastUtil

/**
 * pos must be a valid index into the adapter's current items, or removeAt throws; unique is used
 * only in the bean sent to calendar sync.
 */
class DeleteAlarmTask(
    private val fragment: DateFragment,
    private val alarmId: String,
    private val unique: Int,
    private val pos: Int
) {

    /**
     * If api is null, nothing is sent and no toast is shown.
     */
    suspend fun execute() {
        // Calendar sync gets one bean with only id, unique and alarmAction 3, the same action
        // value that JobDataHandler filters out of the list.
        HttpRequestHelper.instance.api?.deleteAlarm(alarmId)
            ?.let { response ->
                HttpRequestHelper.instance.executeResponse(
                    response = response,
                    successBlock = {
                        CalendarCareManager.instance.syncCalendarEvents(
                            fragment.requireContext(), listOf(
                                CareBean(
                                    id = alarmId,
                                    alarmAction = 3,
                                    unique = unique
                                )
                            )
                        )
                        val origin = arrayListOf<CareBean>()
                        origin.addAll(fragment.mAdapter.items as MutableList<CareBean>)
                        origin.removeAt(pos)
                        fragment.mAdapter.items = origin
                        fragment.mAdapter.notifyDataSetChanged()
                        CareRecentlyHelper.instance.refreshRecentCares(origin)
                        fragment.showEmpty()
                        ToastUtil.show("提醒删除成功")
                    },
                    errorBlock = {
                        ToastUtil.show(it.msg)
                    }
                )
            }
    }
}
