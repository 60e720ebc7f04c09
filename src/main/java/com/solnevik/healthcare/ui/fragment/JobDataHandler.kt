/*
 * Builds the reminder list shown by DateFragment for its selected day from a HomeAlarmBean. It
 * syncs every received item to the calendar, then keeps only the items that belong on that day and
 * never those with alarmAction 3. A one-off item is kept if it was created within the day. A
 * repeating item is kept if it repeats on that weekday and was created no later than the selected
 * time. A typeView 1 placeholder is appended, the adapter list is swapped, the refresh spinner
 * stops and the empty state is updated.
 */
package com.solnevik.healthcare.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.data.CalendarCareManager
import com.solnevik.healthcare.data.CareRecentlyHelper
import java.sql.Date
import java.text.SimpleDateFormat

class JobDataHandler(private val fragment: DateFragment) : (HomeAlarmBean) -> Unit {
    override fun invoke(data: HomeAlarmBean) {
        // Recent cares are refreshed from the raw, unfiltered items, and only when the selected
        // date is today.
        if (fragment.isToday(fragment.dateTime)) {
            CareRecentlyHelper.instance.refreshRecentCares(data.items)
        }
        // Null or empty items skip the calendar sync and the placeholder row, and leave the
        // refresh spinner untouched.
        if (data.items.isNullOrEmpty()) {
            //没有任何提醒，清空列表
            fragment.mAdapter.items = arrayListOf()
            fragment.mAdapter.notifyDataSetChanged()
        } else {
            CalendarCareManager.instance.syncCalendarEvents(fragment.requireContext(), data.items)
            val origin = arrayListOf<CareBean>()
            data.items!!.forEach { bean ->
                if (bean.repeats.isNullOrEmpty()) {
                    val dateFmt = SimpleDateFormat("yyyy-MM-dd")
                    val dateTimeFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // dateTime is in seconds. Formatting it in the default time zone and parsing
                    // it back gives the day's first and last second in milliseconds. An item
                    // created at c seconds passes when c*1000 lies between them; a null createAt
                    // counts as 0.
                    val startTime =
                        dateTimeFmt.parse(dateFmt.format(Date(fragment.dateTime * 1000)) + " 00:00:00").time
                    val endTime =
                        dateTimeFmt.parse(dateFmt.format(Date(fragment.dateTime * 1000)) + " 23:59:59").time
                    //如果提醒创建时间<日期的结束时间且提醒创建时间>日期的开始时间显示该提醒
                    if (endTime >= (bean.createAt ?: 0L) * 1000 && startTime <= (bean.createAt ?: 0L) * 1000) {
                        //alarmAction 为 3 的提醒不显示
                        if (bean.alarmAction != 3) {
                            origin.add(bean)
                        }
                    }
                } else {
                    // With weekIndex 3, repeats must contain 2. Here createAt and dateTime are
                    // both compared in seconds.
                    if (bean.alarmAction != 3 && bean.repeats?.contains(fragment.weekIndex - 1) == true && fragment.dateTime >= (bean.createAt ?: 0L)) {
                        //显示重复提醒
                        origin.add(bean)
                    }
                }
            }
            //末尾加一个 typeView 为 1 的占位条目
            origin.add(
                CareBean(
                    typeView = 1
                )
            )
            val list = fragment.mAdapter.items
            if (list.isNullOrEmpty()) {
                fragment.mAdapter.items = origin
            } else {
                //先置空，重新赋值刷新页面
                fragment.mAdapter.items = emptyList()
                fragment.mAdapter.items = origin
            }
            fragment.mAdapter.notifyDataSetChanged()
            val refreshLayout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_layout)
            // The spinner is reset only in this non-empty branch.
            refreshLayout.isRefreshing = false
        }
        // showEmpty runs in both branches, after the adapter has been updated.
        fragment.showEmpty()
    }
}
