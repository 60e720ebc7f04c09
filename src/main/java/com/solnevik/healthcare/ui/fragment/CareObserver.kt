/*
 * Each new JSON value does one of two things. It either stops the shared CareRecentlyHelper timer
 * and hides the banner, or it shows the banner and restarts the countdown over the new list. The
 * countdown's callback keeps HomeFragment.currentFiveNoticeBean on the reminder shown, and hiding
 * the banner clears it.
 */
package com.solnevik.healthcare.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.util.HealthLabelUtil

/**
 * Shows the home banner for the reminders due within five minutes (the JSON list of
 * CareRecentlyHelper.recentLiveData): the one counted down with its time left, and how many are due.
 * The banner hides when none are due or the last countdown ends.
 */
class CareObserver(private val fragment: HomeFragment) : Observer<String> {

    override fun onChanged(json: String?) {
        val cares: List<CareBean> =
            Gson().fromJson(json ?: "[]", object : TypeToken<List<CareBean>>() {}.type) ?: emptyList()
        val helper = CareRecentlyHelper.instance
        if (cares.isEmpty()) {
            helper.timer?.cancel()
            helper.timer = null
            show(false)
            return
        }
        show(true)
        helper.startCountDown(cares) { time, count, bean ->
            fragment.currentFiveNoticeBean = bean
            // The bean is recorded before the view check, so it stays current while the fragment
            // has no view.
            val root = fragment.view ?: return@startCountDown
            root.findViewById<TextView>(R.id.tv_home_notice).text =
                "${HealthLabelUtil.getCareTitle(bean) ?: ""}  $time 后提醒"
            root.findViewById<TextView>(R.id.tv_num).text = count.toString()
            if (count <= 0) show(false)
        }
    }

    private fun show(visible: Boolean) {
        if (!visible) fragment.currentFiveNoticeBean = null
        val root = fragment.view ?: return
        // INVISIBLE keeps both views' space, so the banner area does not collapse.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        root.findViewById<View>(R.id.tv_home_notice).visibility = visibility
        root.findViewById<View>(R.id.tv_num).visibility = visibility
    }
}
