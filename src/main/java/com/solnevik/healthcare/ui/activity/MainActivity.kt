/*
 * Keeps one fragment per tab in fragments, indexed like tabNames; current holds the shown tab, or
 * -1 before any tab is shown. selectTab hides the current tab and shows or adds the target in one
 * committed transaction. showUserPage swaps in a fresh home fragment and then goes through
 * selectTab. Besides tab taps, the tab changes on the SHOW_CARE bus event and on pushes from
 * MessageDispatcher, and onDestroy undoes both registrations made in initData.
 */
package com.solnevik.healthcare.ui.activity

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.Fragment
import base.lib.app.util.event.MessageDispatcher
import com.blankj.utilcode.util.BusUtils
import com.google.gson.Gson
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.HomeJumpWrapper
import com.solnevik.healthcare.ui.fragment.DateFragment
import com.solnevik.healthcare.ui.fragment.HomeFragment
import com.solnevik.healthcare.ui.fragment.LifeFragment
import com.solnevik.healthcare.util.AnalyticsEvents

/**
 * The main screen: the home, to-do and life tabs under a bottom tab bar. Started for a push, the
 * intent's HomeFragment.KEY_USER_ID names the user whose page the home tab opens on; a push tapped
 * while it runs (MessageDispatcher) reopens the home tab on that user's page and opens its reminder.
 */
class MainActivity : BaseHcActivity() {

    private val tabNames = listOf("首页", "待办", "生活")
    /**
     * Slot 0 is filled in initData; slots 1 and 2 stay null until their tab is first selected.
     */
    private val fragments = arrayOfNulls<Fragment>(3)
    private var current = -1

    /**
     * The work is posted to the UI thread, where showUserPage makes its fragment transactions. A
     * blank userId leaves the tabs alone, but a reminder is still opened.
     */
    private val messageListener = MessageDispatcher.OnMessageListener { message ->
        runOnUiThread {
            if (message.userId.isNotBlank()) showUserPage(message.userId)
            message.alarm?.let { CareDetailActivity.start(this, 2, Gson().toJson(it)) }
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_main

    override fun initData() {
        fragments[0] = HomeFragment.newInstance(intent.getStringExtra(HomeFragment.KEY_USER_ID))
        selectTab(0)
        BusUtils.register(this)
        MessageDispatcher.getInstance().register(messageListener)
    }

    override fun initListener() {
        listOf(R.id.tv_tab_home, R.id.tv_tab_date, R.id.tv_tab_life).forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener {
                AnalyticsEvents.logTabClick(tabNames[index])
                selectTab(index)
            }
        }
    }

    /** Shows tab 0 (home), 1 (to-do) or 2 (life); a tab's fragment is made the first time it shows. */
    private fun selectTab(index: Int) {
        // Reselecting the shown tab does nothing, so showUserPage resets current to -1 to get past
        // this check.
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        // getOrNull(-1) is null, so the first selection hides nothing.
        fragments.getOrNull(current)?.let { transaction.hide(it) }
        // Only indexes 1 and 2 can be null here, so any index other than 1 gets a LifeFragment.
        val fragment = fragments[index] ?: (if (index == 1) DateFragment() else LifeFragment()).also { fragments[index] = it }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_main_container, fragment)
        // commitNow applies the change at once, so isAdded is already true the next time this tab
        // is selected.
        transaction.commitNow()
        current = index
        listOf(R.id.tv_tab_home, R.id.tv_tab_date, R.id.tv_tab_life).forEachIndexed { i, id ->
            findViewById<TextView>(id).setTextColor(if (i == index) Color.parseColor("#45D4B4") else Color.GRAY)
        }
    }

    private fun showUserPage(userId: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // The old home fragment is removed rather than hidden, so the new instance for userId
        // takes its place in the container.
        fragments[0]?.let { transaction.remove(it) }
        fragments.getOrNull(current)?.takeIf { current != 0 }?.let { transaction.hide(it) }
        transaction.commitNow()
        fragments[0] = HomeFragment.newInstance(userId)
        current = -1
        selectTab(0)
    }

    @BusUtils.Bus(tag = "SHOW_CARE", threadMode = BusUtils.ThreadMode.MAIN)
    fun showCare(wrapper: HomeJumpWrapper) {
        // wrapper.index must be 0, 1 or 2 to index fragments.
        selectTab(wrapper.index)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
        MessageDispatcher.getInstance().unregister(messageListener)
    }
}
