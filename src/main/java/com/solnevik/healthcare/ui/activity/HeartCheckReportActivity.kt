/*
 * Shows one measurement passed as JSON text in "Data": the rate, the body-state label looked up
 * among HealthLabelUtil's heart-test statuses, and the time from createAt in seconds. The screen
 * is read-only; back only finishes it.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonParser
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.util.HealthLabelUtil
import kotlinx.android.synthetic.main.activity_heart_check_report.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A saved heart-rate measurement, JSON {createAt (seconds), id, rate, bodyState}.
 */
class HeartCheckReportActivity : BaseHcActivity() {

    companion object {
        fun start(activity: Activity, json: String) {
            activity.startActivity(Intent(activity, HeartCheckReportActivity::class.java).putExtra("Data", json))
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_heart_check_report

    override fun initData() {
        val data = JsonParser.parseString(intent.getStringExtra("Data")).asJsonObject
        val state = data["bodyState"].asInt
        tv_title.text = "心率报告"
        tv_rate.text = "${data["rate"].asInt} 次/分"
        // A bodyState with no matching status shows an empty label instead of failing.
        tv_state.text = HealthLabelUtil.getHeartTestStatuses().firstOrNull { it.state == state }?.name ?: ""
        // HH gives a 24-hour time; for example, createAt 1700000000 becomes 1700000000000
        // milliseconds before formatting.
        tv_time.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(data["createAt"].asLong * 1000))
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
    }
}
