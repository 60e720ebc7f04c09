/*
 * Checks home rules on single parts, without the server. It covers how HomeCareViewModel turns a
 * reminder list into rows, how PersonAdapter moves selection and picks the name to show, and which
 * reminders CareRecentlyHelper counts as recent and how its countdown advances. It also checks how
 * the reminder row holders rebind. Each part is built directly and fed beans, so a failing test
 * points at that part's own rule.
 */
package com.solnevik.healthcare.home

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.solnevik.healthcare.R
import com.solnevik.healthcare.adapter.PersonAdapter
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.bean.HomeCareBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import com.solnevik.healthcare.view.care.CareMineHolder
import com.solnevik.healthcare.view.care.CareOtherViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    @Test
    fun listRowsGroupMineBeforeAHeaderOverOthersAndDropDeletedOnes() {
        // Rows are split by comparing guarderId with the session user, so the session must hold
        // "me" first.
        UserSession.instance.saveUserData(UserData(id = "me"))
        val model = HomeCareViewModel(RuntimeEnvironment.getApplication())
        model.buildHomeListData("c", HomeAlarmBean(listOf(CareBean(id = "1", guarderId = "x"),
            CareBean(id = "2", guarderId = "me"), CareBean(id = "3", guarderId = "me", alarmAction = 3))))
        val rows = model.mItemDataLiveData.value!!
        assertEquals("c", rows.contactId)
        // Row types are 2 for mine, 1 for the header, 3 for others' and 0 for the footer. Reminder
        // 1, set by x, comes after the header though it came first in the input, and reminder 3,
        // with alarmAction 3, is dropped.
        assertEquals(listOf(2, 1, 3, 0), rows.data!!.map { it.type })
        // mItemData runs parallel to the rows, with a null bean for the header and the footer.
        assertEquals(listOf("2", null, "1", null), model.mItemData.map { it?.careBean?.id })

        model.buildHomeListData("c", HomeAlarmBean(listOf(CareBean(id = "4", guarderId = "me", alarmAction = 3))))
        // With only a deleted reminder nothing is left, and no header or footer is added either.
        assertEquals(0, model.mItemDataLiveData.value!!.data!!.size)
    }

    @Test
    fun removingTheSelectedPersonSelectsTheOneInItsPlace() {
        val adapter = PersonAdapter()
        adapter.replaceData(MutableList(3) { ContactBean(id = "p$it") })
        adapter.selectItem(1)
        // Removing the selected p1 moves p2 into index 1, and p2 becomes selected.
        adapter.removeItem(1)
        assertEquals(listOf(false, true), adapter.mItemsData.map { it.isSelected })
        adapter.removeItem(1) // the last: HomeFragment selects the one before
        adapter.selectItem(0)
        assertEquals(true, adapter.mItemsData.single().isSelected)
    }

    @Test
    fun aSavedAliasWinsOverTheServersAliasWhichWinsOverTheNickname() {
        val adapter = PersonAdapter()
        adapter.replaceData(mutableListOf(ContactBean(id = "n1", nickname = "昵称"),
            ContactBean(id = "n2", nickname = "昵称", alias = "别名")))
        fun shown(pos: Int): String {
            // A fresh holder is bound for each position, so no text is left over from an earlier
            // bind.
            val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
            adapter.onBindViewHolder(holder, pos)
            return holder.itemView.findViewById<TextView>(R.id.tv_name)!!.text.toString()
        }
        assertEquals("昵称", shown(0))
        assertEquals("别名", shown(1))
        // A name saved through CareNameFormatter overrides both the alias and the nickname for
        // that id.
        CareNameFormatter.instance.saveName("n2", "备注")
        assertEquals("备注", shown(1))
    }

    @Test
    fun onlyActiveRemindersDueWithinFiveMinutesAreRecent() {
        // now is read once, so every due time counts from the same second.
        val t = now
        fun care(id: String, next: Long, disabled: Boolean = false, action: Int? = null) =
            CareBean(id = id, next = next, alarmStatus = 0, disabled = disabled, alarmAction = action)
        // t+300 still counts as recent while t+302 does not. Past, disabled and deleted
        // (alarmAction 3) reminders are left out even when due in 60 seconds.
        CareRecentlyHelper.instance.refreshRecentCares(listOf(care("in", t + 60), care("edge", t + 300),
            care("late", t + 302), care("past", t - 5), care("off", t + 60, disabled = true),
            care("gone", t + 60, action = 3)))
        // recentLiveData holds the recent list as a JSON string, parsed back here with Gson.
        val recent = Gson().fromJson(CareRecentlyHelper.instance.recentLiveData.value, JsonArray::class.java)
        assertEquals(listOf("in", "edge"), recent.map { it.asJsonObject["id"].asString })
    }

    @Test
    fun recycledRowsShowTheirOwnStateAndNameUnderHeadersThatKeepTheirSize() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val mine = CareMineHolder(FrameLayout(activity), { _, _ -> }, {})
        val other = CareOtherViewHolder(FrameLayout(activity)) {}
        for (holder in listOf(mine, other)) {
            val header = holder.itemView.findViewById<ViewGroup>(R.id.fl_top_container)!!.getChildAt(0)
            // Each holder's header must wrap its content in height.
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, header.layoutParams.height)
        }
        mine.bind(HomeCareBean(2, CareBean(alarmStatus = 1)))
        // Rebinding the same holder to alarmStatus 3 must replace the icon from the first bind
        // with the out-of-date one.
        mine.bind(HomeCareBean(2, CareBean(alarmStatus = 3)))
        val state = mine.itemView.findViewById<ImageView>(R.id.iv_care_state)!!
        assertEquals(R.drawable.ic_out_of_date, shadowOf(state.drawable).createdFromResId)

        other.bind(HomeCareBean(2, CareBean(alarmType = 0, pills = listOf(CareBean.PillsBean("药", "1片", 0)))))
        other.bind(HomeCareBean(2, CareBean(alarmType = 0, pills = emptyList())))
        // An empty pills list shows an empty name, not the pill from the previous bind.
        assertEquals("", other.itemView.findViewById<TextView>(R.id.tv_name)!!.text.toString())
    }

    @Test
    fun theCountdownMovesOnOncePastDueAndFollowsItsOwnCopy() {
        val helper = CareRecentlyHelper.instance
        helper.startCountDown(listOf(CareBean(next = now - 5))) { _, _, _ -> }
        val end = System.currentTimeMillis() + 3000
        // Polls every 20 ms, for up to three seconds, for the timer to clear itself.
        while (helper.timer != null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNull(helper.timer) // the only reminder is past due: the countdown ends

        val cares = mutableListOf(CareBean(next = now + 1), CareBean(next = now + 100))
        helper.startCountDown(cares) { _, _, _ -> }
        // Clearing the caller's list after the start shows the helper counts down its own copy.
        cares.clear()
        Thread.sleep(2500)
        // After 2.5 s the first reminder is past due, so a timer still running means the countdown
        // moved on to the second.
        val timer = helper.timer // the first is due: the second is counted down
        // Cancelled before the assertion, so the timer does not outlive the test.
        timer?.cancel()
        assertNotNull(timer)
    }
}
