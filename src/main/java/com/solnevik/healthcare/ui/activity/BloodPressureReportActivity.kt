/*
 * Displays a reading passed as JSON text in "Data". The screen parses it once into a JsonObject
 * and keeps that object as its state. An edit's result is written back into the object and
 * redrawn, so the edited values appear without reloading. When opened for a push, the screen also
 * posts SHOW_CARE on BusUtils.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BusUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.HomeJumpWrapper
import com.solnevik.healthcare.util.AnalyticsEvents
import kotlinx.android.synthetic.main.activity_blood_pressure_report.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One blood-pressure reading, JSON {createAt (seconds), id, low, high}; its edit button opens
 * BloodPressureAddActivity on it.
 */
class BloodPressureReportActivity : BaseHcActivity() {

    companion object {
        fun start(activity: Activity, json: String) {
            activity.startActivity(Intent(activity, BloodPressureReportActivity::class.java).putExtra("Data", json))
        }

        /** notifycation: the reading comes from a reminder opened from a push. */
        fun start(context: Context, json: String, notifycation: Boolean?) {
            val intent = Intent(context, BloodPressureReportActivity::class.java)
            intent.putExtra("Data", json)
            // A null flag is stored as false, so a push launch must pass true explicitly.
            intent.putExtra("notifycation", notifycation == true)
            context.startActivity(intent)
        }
    }

    private lateinit var data: JsonObject

    override fun getLayoutRes(): Int = R.layout.activity_blood_pressure_report

    override fun initData() {
        // "Data" must be a JSON object holding createAt, high and low; a missing extra or field
        // throws while the screen is being built.
        data = JsonParser.parseString(intent.getStringExtra("Data")).asJsonObject
        // createAt is in seconds and Date wants milliseconds; for example, 1700000000 becomes
        // 1700000000000.
        val date = Date(data["createAt"].asLong * 1000)
        tv_title.text = "血压记录"
        tv_date.text = SimpleDateFormat("yyyy/MM/dd").format(date)
        // The pattern "a" puts the AM/PM marker before the 12-hour time, so 14:05 shows as the
        // locale's PM marker followed by 02:05.
        tv_time.text = SimpleDateFormat("ahh:mm").format(date)
        showValues()
        AnalyticsEvents.logReportXyButtonImpression()
        // As the other reminder panels do for a push: the home screen shows the to-do list.
        if (intent.getBooleanExtra("notifycation", false)) BusUtils.post("SHOW_CARE", HomeJumpWrapper(1))
    }

    private fun showValues() {
        tv_high.text = "高压 ${data["high"].asInt} mmHg"
        tv_low.text = "低压 ${data["low"].asInt} mmHg"
    }

    override fun initListener() {
        tv_edit.setOnClickListener {
            AnalyticsEvents.logReportXyButtonClick()
            // The live JsonObject is handed over; the new values come back through
            // onActivityResult, not by re-reading this object.
            BloodPressureAddActivity.start(this, data)
        }
        iv_back.setOnClickListener { finish() }
    }

    /** An edit in BloodPressureAddActivity comes back with the new high and low. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        if (requestCode == BloodPressureAddActivity.REQUEST_CODE && resultCode == RESULT_OK && result != null) {
            // A missing extra keeps the current value, because the old value is the default.
            data.addProperty("high", result.getIntExtra("high", data["high"].asInt))
            data.addProperty("low", result.getIntExtra("low", data["low"].asInt))
            showValues()
        }
    }
}
