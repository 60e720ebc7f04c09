package com.solnevik.healthcare.home

import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.solnevik.healthcare.R
import com.solnevik.healthcare.adapter.PersonAdapter
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    @Test
    fun listRowsGroupMineBeforeAHeaderOverOthersAndDropDeletedOnes() {
        UserSession.instance.saveUserData(UserData(id = "me"))
        val model = HomeCareViewModel(RuntimeEnvironment.getApplication())
        model.buildHomeListData("c", HomeAlarmBean(listOf(CareBean(id = "1", guarderId = "x"),
            CareBean(id = "2", guarderId = "me"), CareBean(id = "3", guarderId = "me", alarmAction = 3))))
        val rows = model.mItemDataLiveData.value!!
        assertEquals("c", rows.contactId)
        assertEquals(listOf(2, 1, 3, 0), rows.data!!.map { it.type })
        assertEquals(listOf("2", null, "1", null), model.mItemData.map { it?.careBean?.id })

        model.buildHomeListData("c", HomeAlarmBean(listOf(CareBean(id = "4", guarderId = "me", alarmAction = 3))))
        assertEquals(0, model.mItemDataLiveData.value!!.data!!.size)
    }

    @Test
    fun removingTheSelectedPersonSelectsTheOneInItsPlace() {
        val adapter = PersonAdapter()
        adapter.replaceData(MutableList(3) { ContactBean(id = "p$it") })
        adapter.selectItem(1)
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
            val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
            adapter.onBindViewHolder(holder, pos)
            return holder.itemView.findViewById<TextView>(R.id.tv_name)!!.text.toString()
        }
        assertEquals("昵称", shown(0))
        assertEquals("别名", shown(1))
        CareNameFormatter.instance.saveName("n2", "备注")
        assertEquals("备注", shown(1))
    }

    @Test
    fun onlyActiveRemindersDueWithinFiveMinutesAreRecent() {
        val t = now
        fun care(id: String, next: Long, disabled: Boolean = false, action: Int? = null) =
            CareBean(id = id, next = next, alarmStatus = 0, disabled = disabled, alarmAction = action)
        CareRecentlyHelper.instance.refreshRecentCares(listOf(care("in", t + 60), care("edge", t + 300),
            care("late", t + 302), care("past", t - 5), care("off", t + 60, disabled = true),
            care("gone", t + 60, action = 3)))
        val recent = Gson().fromJson(CareRecentlyHelper.instance.recentLiveDate.value, JsonArray::class.java)
        assertEquals(listOf("in", "edge"), recent.map { it.asJsonObject["id"].asString })
    }
}
