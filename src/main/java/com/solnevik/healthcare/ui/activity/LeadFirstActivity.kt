/*
 * Logs the greeting's impression when its data is set up. The start tap logs the click and opens
 * the basic-info form on top of this page, which is never finished and so stays in the back stack.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.util.AnalyticsEvents

/**
 * The first onboarding page: a greeting, then the basic-info form.
 */
class LeadFirstActivity : BaseHcActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_lead_first

    override fun initData() {
        AnalyticsEvents.logStartGreetImpression()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_lead_first_start).setOnClickListener {
            AnalyticsEvents.logStartGreetClick()
            startActivity(Intent(this, BasicInfoActivity::class.java))
        }
    }
}
