/*
 * Hosts one reminder panel, chosen by the AlarmType extra, and passes that panel the Type and the
 * reminder JSON unchanged. startForResult serializes a CareBean from a list and expects a result.
 * start takes raw JSON from a push, marks it with "notifycation", and expects no result. The panel
 * is added only on first creation. A fragment lifecycle callback wires the back icon of whichever
 * panel view is created.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.ui.fragment.RemindBloodPressureFragment
import com.solnevik.healthcare.ui.fragment.RemindCustomFragment
import com.solnevik.healthcare.ui.fragment.RemindDrugFragment
import com.solnevik.healthcare.ui.fragment.RemindHeartRateFragment
import com.solnevik.healthcare.util.HealthLabelUtil

/**
 * The full-screen reminder: shows the panel of the reminder's alarmType. "Type" 1 is a reminder
 * opened from a list, 2 a due reminder opened from a push (later button shown, back hidden).
 */
class CareDetailActivity : BaseHcActivity() {

    companion object {
        fun startForResult(fragment: Fragment, requestCode: Int, alarmType: Int, careBean: CareBean) {
            val intent = Intent(fragment.requireContext(), CareDetailActivity::class.java)
            intent.putExtra("Type", 1)
            intent.putExtra("AlarmType", alarmType)
            intent.putExtra("Data", Gson().toJson(careBean))
            fragment.startActivityForResult(intent, requestCode)
        }

        /** For a push: careBeanString is the reminder's CareBean JSON. */
        fun start(context: Context, type: Int, careBeanString: String) {
            // careBeanString must be a JSON object or parsing throws. The flag is added to the
            // parsed object, so the panel finds it inside the same "Data" text.
            val data = JsonParser.parseString(careBeanString).asJsonObject
            // Opened from a push, so confirming it also shows the to-do list.
            data.addProperty("notifycation", true)
            val intent = Intent(context, CareDetailActivity::class.java)
            intent.putExtra("Type", type)
            // A missing alarmType becomes 99, the same default initView reads with; the when in
            // initView sends any value other than the three HealthLabelUtil constants to
            // RemindCustomFragment.
            intent.putExtra("AlarmType", Gson().fromJson(data, CareBean::class.java).alarmType ?: 99)
            intent.putExtra("Data", data.toString())
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_care_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // After a re-creation the fragment manager restores the panel itself.
        if (savedInstanceState != null) return
        val type = intent.getIntExtra("Type", 1)
        val data = intent.getStringExtra("Data")
        // Medicine, blood-pressure and heart-rate reminders get their own panels; every other
        // value, including the 99 default, shows the custom panel.
        val fragment: Fragment = when (intent.getIntExtra("AlarmType", 99)) {
            HealthLabelUtil.ALARM_MEDICINE -> RemindDrugFragment.instance(type, data)
            HealthLabelUtil.ALARM_BLOOD_PRESSURE -> RemindBloodPressureFragment.instance(type, data)
            HealthLabelUtil.ALARM_HEART_RATE -> RemindHeartRateFragment.instance(type, data)
            else -> RemindCustomFragment.instance(type, data)
        }
        // replace keeps at most one panel in fl_container.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    override fun initData() {}

    override fun initListener() {
        // The panels show a back icon (type 1) that none of them listens to: it closes this screen.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                v.findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
            }
        }, false)
    }
}
