/*
 * Parses the user JSON from the intent once in initData to fill the greeting. The start tap then
 * starts the main screen with NEW_TASK and CLEAR_TASK and finishes this page.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import android.widget.TextView
import com.google.gson.Gson
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.util.AnalyticsEvents

/**
 * The last onboarding page: greets the user just created (extra "userData", its JSON), then opens
 * the main screen in place of onboarding.
 */
class LeadLastActivity : BaseHcActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_lead_last

    override fun initData() {
        AnalyticsEvents.logStartPrepareImpression()
        // A missing extra gives a null parse result, so the greeting falls back to an empty name.
        val userData = Gson().fromJson(intent.getStringExtra("userData"), UserData::class.java)
        findViewById<TextView>(R.id.tv_lead_last_greet).text = "${userData?.nickname ?: ""}，欢迎你"
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_lead_last_start).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK drops every onboarding page, so Back from the main screen cannot return
            // to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }
}
