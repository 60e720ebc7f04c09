package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.CalendarCareManager
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.util.ToastUtil

/**
 * Deletes one alarm on the server, then drops row pos from a copy of the list. pos must still
 * point at the same row when the response arrives.
 */
class DeleteAlarmTask(
    private val fragment: DateFragment,
    private val alarmId: String,
    private val unique: Int,
    private val pos: Int
) {

    /**
     * If getApi2() returns null, nothing is sent and no toast is shown.
     */
    suspend fun execute() {
        // The calendar is synced with alarmAction 3, the same value that JobDataHandler leaves out
        // of the list.
        HttpRequestHelper.getInstanceDelegate().getApi2()?.deleteAlarm(alarmId)
            ?.let { response ->
                HttpRequestHelper.getInstanceDelegate().executeResponse(
                    response = response,
                    success = {
                        CalendarCareManager.getInstanceDelegate().syncCalendarEvents(
                            fragment.requireContext(), listOf(
                                CareBean(
                                    alarmId = alarmId,
                                    alarmAction = 3,
                                    unique = unique
                                )
                            )
                        )
                        val origin = arrayListOf<CareBean>()
                        origin.addAll(fragment.mAdapter.K() as MutableList<CareBean>)
                        origin.removeAt(pos)
                        fragment.mAdapter.Y(origin)
                        fragment.mAdapter.m()
                        CareRecentlyHelper.getInstanceLazy().refreshRecentCares(origin)
                        fragment.showEmpty()
                        ToastUtil.show("提醒删除成功")
                    },
                    error = {
                        ToastUtil.show(it.msg)
                    }
                )
            }
    }
}
