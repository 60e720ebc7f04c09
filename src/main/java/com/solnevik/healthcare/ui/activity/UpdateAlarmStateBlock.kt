/*
 * Toggles an alarm on the server. On success it publishes the list position and the returned
 * disabled flag as JSON to alarmStatus and shows an on or off toast; server errors go to
 * UpdateAlarmStateToast.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.util.ToastUtil
import com.google.gson.JsonObject

internal val updateAlarmStateBlock: suspend HomeCareViewModel.(String, Int) -> Unit =
    { alarmId: String, pos: Int ->
        val response = HttpRequestHelper.instance.api?.switchAlarm(alarmId)
        response?.let {
            // A null api drops the toggle with no toast.
            HttpRequestHelper.instance.executeResponse(
                response,
                { disabled: Boolean ->
                    val status = JsonObject()
                    status.addProperty("pos", pos)
                    status.addProperty("disable", disabled)
                    // The flag returned by the server, not any local state, decides both the
                    // published status and the toast text.
                    alarmStatus.value = status
                    ToastUtil.show(if (disabled) "提醒已关闭" else "提醒已打开")
                },
                UpdateAlarmStateToast
            )
        }
    }
