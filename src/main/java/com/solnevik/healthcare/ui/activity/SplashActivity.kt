/*
 * Decides the first screen once, in initData, by whether UserSession returns saved user data. Both
 * paths finish the splash, so Back never returns to it.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.view.dialog.PrivacyDialog

/**
 * The launcher: a saved user goes straight to the main screen; otherwise the privacy consent is
 * asked first and, once agreed, onboarding starts.
 */
class SplashActivity : BaseHcActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_splash

    override fun initData() {
        if (UserSession.instance.getUserData() != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            // The splash stays open behind the dialog; only this lambda starts onboarding and
            // finishes the splash.
            PrivacyDialog(this) {
                startActivity(Intent(this, LeadFirstActivity::class.java))
                finish()
            }.show()
        }
    }

    override fun initListener() {
    }
}
