/*
 * Builds suspend blocks for launchHttp rather than running requests. Nothing is sent until
 * launchHttp invokes the returned block, so building one has no effect on its own. Both variants
 * share the same success and failure handlers and differ only in the endpoint.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import kotlinx.coroutines.CoroutineScope

/**
 * The save requests of the reminder editors, as launchHttp blocks: adding sends POST api/alarm,
 * editing POST api/alarm/{alarmId}, each with the editor's getParam map. Success toasts and calls
 * showSuccess (AddAlarmSuccessHandler); another status goes to AddAlarmResultHandler.
 */
internal fun addAlarmRequest(param: Map<String, Any>, showSuccess: () -> Unit): suspend CoroutineScope.() -> Unit = {
    val response = HttpRequestHelper.instance.api!!.createAlarm(param)
    HttpRequestHelper.instance.executeResponse(response, AddAlarmSuccessHandler(showSuccess), AddAlarmResultHandler)
}

/**
 * Precondition: alarmId must be non-null by the time the block runs. The !! throws otherwise, and
 * so does the !! on api if it is not yet set.
 */
internal fun editAlarmRequest(alarmId: String?, param: Map<String, Any>, showSuccess: () -> Unit): suspend CoroutineScope.() -> Unit = {
    val response = HttpRequestHelper.instance.api!!.updateAlarm(alarmId!!, param)
    HttpRequestHelper.instance.executeResponse(response, AddAlarmSuccessHandler(showSuccess), AddAlarmResultHandler)
}
