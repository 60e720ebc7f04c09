/*
 * Keeps the device calendar in step with care reminders from the server through one lazily created
 * shared instance. syncCalendarEvents applies each bean's alarmAction to the calendar and sends
 * the applied ones back in one batch whose result is ignored. loadCareList fetches the user's
 * reminders minus those marked for deletion, and deleteCareInCalendar removes events on an IO
 * thread before calling back on the main thread.
 */
package com.solnevik.healthcare.data

import android.content.Context

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.util.ToastUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalendarCareManager private constructor() {

    companion object {
        /**
         * SYNCHRONIZED means concurrent first accesses still build only one instance.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CalendarCareManager() }
    }

    private val currentData = mutableListOf<CareBean>()

    /**
     * 和服务端批量同步时用，状态为 0（和服务没有差别的）不用传
     */
    private fun buildActionJson(bean: CareBean): JsonObject {
        return JsonObject().apply {
            addProperty("id", bean.id)
            addProperty("alarmAction", bean.alarmAction)
        }
    }

    private fun submitActions(actionArray: JsonArray) {
        GlobalScope.launchHttp({
            HttpRequestHelper.instance.api?.let { api ->
                api.alarmCalendarCallback(
                    mapOf("actions" to actionArray)
                )?.let { bean ->
                    HttpRequestHelper.instance.executeResponse(bean, { }, { })
                }
            }
        }, { }, LoadingMode.NONE, null)
    }

    /**
     * 按 alarmAction 对日程进行修改，并把处理过的项回传服务端
     * 0：和服务端没有差别，不处理
     * 1: 增
     * 2: 修改
     * 3: 删
     */
    fun syncCalendarEvents(context: Context, careBeans: List<CareBean>) {
        // 用户未开启日历同步时不处理
        val calendarSync = KeyValueStore.instance.getString("user_calendar")
        // A missing, empty or "false" setting stops here, so the calendar is untouched and nothing
        // is sent to the server.
        if (calendarSync.isNullOrEmpty() || calendarSync == "false") return

        val actions = JsonArray()
        // Beans with a null unique are skipped and never reported.
        careBeans.forEach { bean ->
            if (bean.unique == null) { return@forEach }
            // Adding and changing both go through addOrUpdateEvent; any other action, such as 0,
            // does nothing and is left out of the array. Example: beans with actions 0, 1 and 3
            // send two entries.
            when(bean.alarmAction) {
                1 -> {
                    CalendarEventHelper.addOrUpdateEvent(context, bean)
                    actions.add(buildActionJson(bean))
                }
                2 -> {
                    CalendarEventHelper.addOrUpdateEvent(context, bean)
                    actions.add(buildActionJson(bean))
                }
                3 -> {
                    CalendarEventHelper.deleteEvent(context, bean.unique)
                    actions.add(buildActionJson(bean))
                }
            }
        }
        // No request is made when nothing was applied.
        if (actions.size() != 0) submitActions(actions)
    }

    fun loadCareList(type: Int, dataBack: (data: List<CareBean>?) -> Unit) {
        GlobalScope.launchHttp({
            HttpRequestHelper.instance.api?.let { api ->
                api.getHomeAlarmAt(
                    "",
                    UserSession.instance.getUserId()!!,
                    System.currentTimeMillis().div(1000)
                )?.let { bean ->
                    HttpRequestHelper.instance.executeResponse(bean, { data: HomeAlarmBean ->
                        if (data.items.isNullOrEmpty()) {
                            // Null or empty items give the caller an empty list rather than null.
                            dataBack(mutableListOf())
                        } else {
                            dataBack(data.items.filter {
                                it.alarmAction != 3
                            })
                        }
                    }, {
                        // The same message choice is made for an error response here and for a
                        // request failure below, keyed on type 1 versus any other type.
                        if (type == 1) ToastUtil.show("注销失败") else ToastUtil.show("权限关闭失败")
                    })
                }
            }
        }, {
            if (type == 1) ToastUtil.show("注销失败") else ToastUtil.show("权限关闭失败")
        }, LoadingMode.NONE, null)
    }

    fun deleteCareInCalendar(context: Context, list: List<CareBean>?, deleteFinish: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            list?.forEach { bean ->
                if (bean.unique != null)
                    CalendarEventHelper.deleteEvent(context, bean.unique)
            }
            // Runs on the main thread (it may touch views) after every deletion has been tried,
            // and also when the list is null.
            withContext(Dispatchers.Main) { deleteFinish() }
        }
    }

    fun setCurrentData(careBeans: MutableList<CareBean>) {
        // Clearing first makes this a replacement rather than an append; later changes to the
        // caller's list do not reach currentData.
        currentData.clear()
        currentData.addAll(careBeans)
    }
}
