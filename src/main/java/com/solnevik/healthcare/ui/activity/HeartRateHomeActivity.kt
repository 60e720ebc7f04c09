/*
 * Instruction screen that passes its optional reminder id straight through to
 * HeartRateTestActivity and then finishes itself, so this screen is no longer on the back stack
 * once the test starts.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Context
import android.content.Intent
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import kotlinx.android.synthetic.main.activity_heart_rate_home.*

/**
 * The start of a heart-rate measurement: how to hold the phone, and the button that starts it.
 */
class HeartRateHomeActivity : BaseHcActivity() {

    companion object {
        /** title: the screen's title, "心率测量" when null; alarmId: the reminder measured for, if any. */
        fun start(context: Context, title: String?, alarmId: String?) {
            val intent = Intent(context, HeartRateHomeActivity::class.java)
            intent.putExtra("Title", title)
            // A null alarmId is read back as null, which the test screen turns into "".
            intent.putExtra("AlarmId", alarmId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_heart_rate_home

    override fun initData() {
        tv_title.text = intent.getStringExtra("Title") ?: "心率测量"
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
        tv_start.setOnClickListener {
            HeartRateTestActivity.start(this, intent.getStringExtra("AlarmId"))
            finish()
        }
    }
}
