package com.solnevik.healthcare.ui.activity

import android.app.Dialog

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.UserSession

class AddHeartReportCoroutine(val activity: HeartRateTestActivity, val bodyState:Int, val dialog:Dialog) {

    suspend fun run (){
        // Seconds, not milliseconds: 1,700,000,000,500 ms becomes 1700000000; the report screen
        // gets the same value from the success handler.
        val time = System.currentTimeMillis() / 1000
        val param = mapOf("createAt" to time, "rate" to activity.finalRate,
            "bodyState" to bodyState, "userId" to (UserSession.instance.getUserId() ?: ""),
            "alarmId" to activity.alarmId)
        // If api or the call result is null, neither handler runs, so the dialog stays open.
        val response = HttpRequestHelper.instance.api?.saveHeartReport(param)
        response?.let { bean ->
            // Success opens the report screen, failure shows an error; both close the dialog and the activity
            HttpRequestHelper.instance.executeResponse(bean,AddHeartReportSuccess(this, time), AddHeartReportFailure(this))
        }
    }
}
