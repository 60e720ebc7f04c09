/*
 * Drives each reminder editor end to end under Robolectric. A test signs a user in with the API
 * helpers in Editors, launches the editor with the extras the app passes, fills its views and taps
 * save, then reads what reached TestServer. Saves finish asynchronously, so each test first waits
 * with TestServer.await on a visible outcome (the activity finishing, a dialog, a LiveData value)
 * and only then asserts. assertReturned checks the result handed back to the caller, which names
 * the person the reminder was saved for.
 */
package com.solnevik.healthcare.editors

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.editors.Editors.alarmsOf
import com.solnevik.healthcare.editors.Editors.click
import com.solnevik.healthcare.editors.Editors.latestDialog
import com.solnevik.healthcare.editors.Editors.text
import com.solnevik.healthcare.editors.Editors.type
import com.solnevik.healthcare.ui.activity.BloodCareActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.solnevik.healthcare.ui.activity.HeartCareActivity
import com.solnevik.healthcare.ui.activity.MedicineCareActivity
import com.solnevik.healthcare.view.DatePickView
import com.solnevik.healthcare.view.dialog.ConfirmDialog
import com.solnevik.healthcare.view.dialog.SaveChangesDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditorFlowsTest {

    @Before
    fun setUp() {
        // Touching the server here runs its initialization before any test step calls the API.
        TestServer.server
    }

    /**
     * A finished editor must have set RESULT_OK and put the owner's id under "contactId". For a
     * contact that is the contact's id, not the signed-in user's.
     */
    private fun assertReturned(a: Activity, contactId: String?) {
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(contactId, shadowOf(a).resultIntent.getStringExtra("contactId"))
    }

    @Test
    fun customReminderForMeIsAddedWithItsFieldsAndReturnsMe() {
        val me = Editors.signIn("甲")
        // "UserId" passes only the owner id. The other tests use "Data", a JSON contact, and
        // "EditData", a JSON reminder.
        val a = Editors.launch(CustomCareActivity::class.java, "UserId" to me.id!!)
        a.type(R.id.et_name, "散步")
        a.type(R.id.et_des, "饭后")
        // The picker time uses the same seconds the server stores, so the saved date comes back as
        // 1_800_000_000 unchanged.
        a.findViewById<DatePickView>(R.id.dpv_view)!!.setTime(1_800_000_000L)
        a.click(R.id.tv_button)
        TestServer.await { a.isFinishing }
        val alarm = alarmsOf(me.id!!).single()
        // 99 is the type the custom editor saves, the same type ContactSelectDialog hands back for
        // tv_custom.
        assertEquals(99, alarm["alarmType"].asInt)
        assertEquals("散步", alarm["name"].asString)
        assertEquals("饭后", alarm["memo"].asString)
        assertEquals(1_800_000_000L, alarm["date"].asLong)
        // No repeat was picked, so the default every-day repeat is saved as days 0 through 6.
        assertEquals((0..6).toList(), alarm["repeats"].asJsonArray.map { it.asInt })
        assertEquals("提醒添加成功", ShadowToast.getTextOfLatestToast())
        assertReturned(a, me.id)
    }

    @Test
    fun medicineReminderForAContactTakesThePickedTypeAndAsksBeforeReturning() {
        val me = Editors.signIn("乙")
        val other = Editors.user("丙")
        Editors.bind(me.id!!, other.id!!)
        val contact = ContactBean(other.id, nickname = "丙")
        val a = Editors.launch(MedicineCareActivity::class.java, "Data" to JSON.toJSONString(contact))
        a.type(R.id.et_name, "阿司匹林")
        a.type(R.id.et_number, "2片")
        // Tapping the type row opens an AlertDialog list. Clicking item 2 changes the label and
        // sets the pill type, which is saved as the string "2".
        a.click(R.id.tv_type)
        (latestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertEquals("吸入", a.text(R.id.tv_type))
        a.click(R.id.tv_button)
        // Here the save shows a ConfirmDialog instead of finishing. The reminder is already on the
        // server, and the editor returns only once tv_yes is tapped.
        TestServer.await { latestDialog() is ConfirmDialog }
        val pill = alarmsOf(other.id!!).single()["pills"].asJsonArray[0].asJsonObject
        assertEquals(listOf("阿司匹林", "2片", "2"), listOf("name", "dose", "pillType").map { pill[it].asString })
        assertFalse(a.isFinishing)
        latestDialog()!!.findViewById<android.view.View>(R.id.tv_yes)!!.performClick()
        assertReturned(a, other.id)
    }

    @Test
    fun heartReminderOpenedForEditShowsItAndSendsTheChange() {
        val me = Editors.signIn("丁")
        // Editors.reminder stores repeats 1 and 3, which the repeat row shows as a label naming
        // just those two days.
        val bean = Editors.reminder(me.id!!, 2, "早上")
        val a = Editors.launch(HeartCareActivity::class.java, "EditData" to JSON.toJSONString(bean))
        assertEquals("早上", a.text(R.id.et_des))
        assertEquals("一、三", a.text(R.id.tv_repeat))
        a.type(R.id.et_des, "晚上")
        a.click(R.id.tv_button)
        TestServer.await { a.isFinishing }
        val alarm = TestServer.server.alarm(bean.id)
        assertEquals("晚上", alarm["memo"].asString)
        // Only the memo was edited, so the stored date comes back untouched. alarmAction 2 marks a
        // changed reminder, and the count of 1 shows it was updated in place, not added.
        assertEquals(1_700_000_000L, alarm["date"].asLong)
        assertEquals(2, alarm["alarmAction"].asInt)
        assertEquals(1, alarmsOf(me.id!!).size)
        assertReturned(a, me.id)
    }

    @Test
    fun bloodPressureReminderStartedFromAFragmentIsAddedAsTypeOne() {
        val me = Editors.signIn("戊")
        // BloodCareActivity.start takes an attached fragment, so a bare host activity gets one
        // added with commitNow before the call.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        BloodCareActivity.start(fragment, me.id!!)
        // The intent start recorded is rebuilt as a real activity, so its extras are exactly those
        // start put in.
        val a = Editors.launch(shadowOf(host).nextStartedActivityForResult.intent)
        assertEquals("血压记录提醒", a.text(R.id.tv_title))
        a.click(R.id.tv_button)
        TestServer.await { a.isFinishing }
        // The blood pressure editor saves type 1 even with no field filled in.
        assertEquals(1, alarmsOf(me.id!!).single()["alarmType"].asInt)
        assertReturned(a, me.id)
    }

    @Test
    fun reminderForAnUnboundContactToastsTheServerMessageAndMarksItUnbound() {
        Editors.signIn("己")
        val stranger = Editors.user("庚")
        // Resetting the flag first lets the await below see the change to true made by the refused
        // save, not a value left over from an earlier test.
        UserSession.instance.userUnbindLiveData.value = false
        val a = Editors.launch(HeartCareActivity::class.java, "UserId" to stranger.id!!)
        a.click(R.id.tv_button)
        TestServer.await { UserSession.instance.userUnbindLiveData.value == true }
        assertEquals("该用户已解除绑定", ShadowToast.getTextOfLatestToast())
        // The refused save stores nothing and keeps the editor open.
        assertTrue(alarmsOf(stranger.id!!).isEmpty())
        assertFalse(a.isFinishing)
    }

    @Test
    fun leavingWithChangesAsksAndEitherLeavesOrSaves() {
        val me = Editors.signIn("辛")
        // Both passes use the same user, so the counts add up. The unsaved pass must leave 0
        // alarms before the saving pass brings the count to 1.
        for (save in listOf(false, true)) {
            val a = Editors.launch(HeartCareActivity::class.java, "UserId" to me.id!!)
            a.type(R.id.et_des, "备注")
            // Back with an edited field opens SaveChangesDialog. tv_no leaves without saving;
            // tv_yes saves and then finishes.
            a.onBackPressed()
            val ask = latestDialog() as SaveChangesDialog
            ask.findViewById<android.view.View>(if (save) R.id.tv_yes else R.id.tv_no)!!.performClick()
            TestServer.await { a.isFinishing }
            assertEquals(if (save) 1 else 0, alarmsOf(me.id!!).size)
        }
    }
}
