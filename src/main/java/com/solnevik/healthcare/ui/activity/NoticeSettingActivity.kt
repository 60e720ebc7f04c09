/*
 * Shows a settings screen whose single switch turns calendar reminders on or off, keeping the
 * choice in KeyValueStore under "user_calendar". On open, the switch and an impression event
 * reflect the stored value. A tap turns reminders off by deleting the loaded care entries from the
 * calendar, or turns them on after a permission request where needed.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.suke.widget.SwitchButton
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.data.CalendarCareManager
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.PermissionUtils
import com.solnevik.healthcare.view.dialog.RationaleDialog

class NoticeSettingActivity : BaseHcActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_notice_setting
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The switch is only set inside the callbacks below, after the stored value changes, so it
        // never shows a state that was not saved.
        findViewById<View>(R.id.v_fake).setOnClickListener {
            // Any stored value other than null, empty or "false" counts as enabled, for example
            // "true".
            if (!KeyValueStore.instance
                .getString("user_calendar").isNullOrEmpty()
                && KeyValueStore.instance
                    .getString("user_calendar") != "false"
            ) {
                CalendarCareManager.instance.loadCareList(2, {
                    CalendarCareManager.instance
                        .deleteCareInCalendar(this, it) {
                            // "false" is stored only when deletion calls back, so if it never
                            // completes the switch stays on.
                            KeyValueStore.instance
                                .putString("user_calendar", "false")
                            val sb = findViewById<SwitchButton>(R.id.sb_switch_setting)
                            sb.setChecked(false)
                        }
                })
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RationaleDialog(this, {
                    // The denial callback and the dialog's second callback are empty, so refusing
                    // leaves the stored value and switch unchanged.
                    PermissionUtils.request(3, {
                        KeyValueStore.instance
                            .putString("user_calendar", "true")
                        val sb = findViewById<SwitchButton>(R.id.sb_switch_setting)
                        sb.setChecked(true)
                    }, { }, this)
                }, {
                }).show()
            } else {
                KeyValueStore.instance
                    .putString("user_calendar", "true")
                val sb = findViewById<SwitchButton>(R.id.sb_switch_setting)
                sb.setChecked(true)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Uses the same enabled rule as the click handler, so keep both in step if the stored
        // format changes.
        val openedCalendar = !KeyValueStore.instance
            .getString("user_calendar").isNullOrEmpty()
                && KeyValueStore.instance
            .getString("user_calendar") != "false"
        val sb = findViewById<SwitchButton>(R.id.sb_switch_setting)
        sb.setChecked(openedCalendar)
        findViewById<TextView>(R.id.tv_title).text = "设置提醒"
        findViewById<TextView>(R.id.tv_button).visibility = View.INVISIBLE
        AnalyticsEvents.logMyWriteCalendarImpression(if (openedCalendar) "Y" else "N")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NoticeSettingActivity::class.java))
        }
    }
}
