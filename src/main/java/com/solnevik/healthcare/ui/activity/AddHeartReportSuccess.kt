/*
 * Handles a successful heart report save: it posts true to the heart-finish signal, then sends the
 * returned report id and the saved time, rate and body state as JSON to the report screen, then
 * closes the dialog and the activity.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.HealthLabelUtil

import com.google.gson.JsonObject

class AddHeartReportSuccess(private val coroutine: AddHeartReportCoroutine, private val time: Long) : (String) -> Unit {

    override fun invoke(reportId: String) {
        HealthLabelUtil.getRemindHeartFinish().postValue(true)
        val data = JsonObject()
        data.addProperty("createAt",time)
        data.addProperty("id",reportId)
        data.addProperty("rate",coroutine.activity.finalRate)
        data.addProperty("bodyState",coroutine.bodyState)
        val dataJson = data.toString()
        HeartCheckReportActivity.start(coroutine.activity, dataJson)
        coroutine.dialog.dismiss()
        coroutine.activity.finish()
    }
}
