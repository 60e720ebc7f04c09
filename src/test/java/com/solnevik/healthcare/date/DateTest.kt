/*
 * Drives DateFragment through Robolectric against the backend. Each test signs a user in, seeds
 * alarms through the API, opens the tab and acts on its views. It then checks both the screen
 * (list names, toasts, started activities, dialogs) and the server or calendar state. Because
 * requests finish on other threads, every check after an action waits through TestServer.await or
 * the loaded and settled helpers. The later tests call the fragment's handlers and
 * CalendarCareManager directly with hand-made beans, so single rules can be tested without going
 * through the UI.
 */
package com.solnevik.healthcare.date

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.data.CalendarCareManager
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.solnevik.healthcare.ui.activity.NoticeSettingActivity
import com.solnevik.healthcare.ui.fragment.CareOperateListener
import com.solnevik.healthcare.ui.fragment.DateFragment
import com.solnevik.healthcare.ui.fragment.JobDataHandler
import com.solnevik.healthcare.util.HealthLabelUtil
import com.suke.widget.SwitchButton
import com.umeng.message.entity.UMessage
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// The to-do tab against the stub server: what a user does there first, then the rules behind it.
@RunWith(RobolectricTestRunner::class)
class DateTest {
    private val server get() = TestServer.server
    /**
     * Takes the next activity recorded as started and returns its class name. Each call consumes
     * one recorded start, so consecutive calls see consecutive starts.
     */
    private fun started(f: Fragment) = shadowOf(f.requireActivity()).nextStartedActivity.component!!.className
    private fun DateFragment.more(pos: Int) = row(pos).findViewById<View>(R.id.iv_more)!!.performClick()
    /**
     * Confirms whichever rationale dialog was shown last.
     */
    private fun okRationale() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_rationale_ok)!!.performClick()
    /**
     * Builds a UMessage whose extra carries type as a string and saves it, as if it had arrived by
     * push.
     */
    private fun push(type: Int) = MessageCenter.instance.savePushMessage(UMessage(JSONObject("{extra:{type:'$type'}}")))

    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * The calendar setting as stored, written by signIn and later by the app itself.
     */
    private fun setting() = KeyValueStore.instance.getString("user_calendar")

    @Before
    fun up() = server.let { }

    @Test
    fun dayListShowsBothKindsAndFollowsPickedDay() {
        val me = signIn()
        val other = user().id!!
        runBlocking { api.bindContact(me, mapOf("id" to other)) }
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so minus one gives 0..6 with Sunday as 0. If tomorrow
        // is a Monday, the weekly alarm repeats on [1].
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - 1
        alarm(me, name = "mine"); alarm(me, other, name = "theirs"); alarm(me, name = "weekly", repeats = listOf(tomorrow))
        val f = open()
        // Today shows the user's own alarm and the one set for the bound contact, but not the
        // weekly alarm due tomorrow.
        f.loaded("mine", "theirs", null)
        assertEquals("提醒TA", f.row(1).findViewById<TextView>(R.id.tv_user_name)!!.text)
        (f.find(R.id.wcv_view) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 of the week strip, tapped just above, is the day after today, so only the
        // weekly alarm remains.
        f.loaded("weekly", null)
    }

    @Test
    fun emptyDayHintAndPullToRefresh() {
        val me = signIn()
        val f = open()
        // The first load finishes asynchronously, so the test waits for the empty view instead of
        // checking it at once.
        TestServer.await { f.find(R.id.rl_empty).visibility == View.VISIBLE }
        assertEquals("还没有提醒事项，快去添加吧", (f.find(R.id.tv_empty_text) as TextView).text)
        alarm(me, name = "new")
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read and called as a pull gesture would call it.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(f.find(R.id.srl_layout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        f.loaded("new", null)
    }

    @Test
    fun finishSwitchAndRowTap() {
        val me = signIn()
        // Type 99 and type 2 alarms react differently to the finish switch, which the next steps
        // show.
        val id = alarm(me, name = "c"); alarm(me, name = "h", type = 2)
        val f = open()
        f.loaded("c", "h", null)
        f.row(0).findViewById<View>(R.id.sb_switch)!!.performClick()
        // For the type 99 alarm the switch marks it done on the server (alarmStatus 1) and shows a
        // toast; the test waits for both together.
        TestServer.await { server.alarm(id).get("alarmStatus").asInt == 1 && toast() == "提醒已完成" }
        f.row(1).findViewById<View>(R.id.sb_switch)!!.performClick()
        // The type 2 alarm is not finished by the switch; the detail screen opens instead.
        assertEquals(CareDetailActivity::class.java.name, started(f))
        f.row(1).performClick()
        // A tap on the row itself opens the detail screen too.
        assertEquals(CareDetailActivity::class.java.name, started(f))
    }

    @Test
    fun morePopupIgnoreEditDelete() {
        val me = signIn("true")
        calendar()
        val id = alarm(me, name = "x")
        val f = open()
        f.loaded("x", null)
        // With sync on and the calendar allowed, loading writes exactly one event, and the
        // server's alarmAction for the alarm reads 0.
        TestServer.await { events().size == 1 && server.alarm(id).get("alarmAction").asInt == 0 }
        f.more(0)
        // An own, pending alarm offers edit, delete and ignore.
        assertEquals(listOf("编辑", "删除", "忽略"), popupLabels())
        choose("忽略")
        TestServer.await { toast() == "提醒已忽略" }
        // Ignoring sets alarmStatus 2 on the server, and the next popup offers only 取消忽略.
        assertEquals(2, server.alarm(id).get("alarmStatus").asInt)
        f.more(0)
        choose("取消忽略")
        TestServer.await { toast() == "提醒已取消忽略" }
        f.more(0)
        choose("编辑")
        val edit = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(CustomCareActivity::class.java.name, edit.component!!.className)
        // The edit screen is not driven. The alarm is renamed through the API, and a RESULT_OK
        // result is delivered to the activity, after which the tab shows the new name.
        runBlocking { api.updateAlarm(id, mapOf("name" to "y")) }
        shadowOf(f.requireActivity()).receiveResult(edit, Activity.RESULT_OK, Intent())
        f.loaded("y", null)
        f.more(0)
        choose("删除")
        // Deleting drops the row, leaving only the trailing row. The server record and the
        // calendar event are then gone, and the success toast is shown.
        f.loaded(null)
        TestServer.await { server.alarm(id) == null && events().isEmpty() }
        assertEquals("提醒删除成功", toast())
    }

    @Test
    fun addButtonOpensEditorAndStopsHint() {
        signIn()
        val f = open()
        f.find(R.id.iv_button).performClick()
        // The tap on the add button stores db_add as "true", hides the hint bubble and opens the
        // kind picker.
        assertEquals("true", KeyValueStore.instance.getString("db_add"))
        assertEquals(View.GONE, f.find(R.id.iv_add_notice).visibility)
        // Picking the custom kind opens the custom editor.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_custom)!!.performClick()
        assertEquals(CustomCareActivity::class.java.name, started(f))
    }

    @Test
    fun firstRunPromptAndPermanentDenial() {
        // With no stored calendar setting, opening the tab shows the rationale first.
        signIn(null)
        val f = open()
        okRationale()
        val asked = shadowOf(f.requireActivity()).lastRequestedPermission
        // Robolectric does not answer permission requests, so the test feeds a denial for every
        // requested permission back into the activity.
        val denied = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        f.requireActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        // A denial stores "false" and leaves a platform alert open, the one that points to the
        // system settings.
        assertEquals("false", setting())
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun noticeSettingOffAndOn() {
        val me = signIn("true")
        calendar()
        alarm(me, name = "x")
        open().loaded("x", null)
        TestServer.await { events().size == 1 }
        // The settings screen reads the stored "true", so its switch starts checked.
        val activity = Robolectric.buildActivity(NoticeSettingActivity::class.java).setup().get()
        val switch = activity.findViewById<SwitchButton>(R.id.sb_switch_setting)!!
        assertTrue(switch.isChecked)
        // Taps go to v_fake rather than to the switch. Turning sync off stores "false", unchecks
        // the switch and removes the synced event.
        activity.findViewById<View>(R.id.v_fake)!!.performClick()
        TestServer.await { setting() == "false" }
        assertEquals(false, switch.isChecked)
        assertEquals(0, events().size)
        activity.findViewById<View>(R.id.v_fake)!!.performClick()
        // Turning sync back on goes through the rationale. The permissions are already granted, so
        // after the main looper's clock is advanced one second the setting is "true" again.
        okRationale()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("true", setting())
        assertTrue(switch.isChecked)
    }

    @Test
    fun pushesAndFinishedHeartReminderReload() {
        val me = signIn()
        val f = open()
        TestServer.await { f.find(R.id.rl_empty).visibility == View.VISIBLE }
        alarm(me, name = "a")
        // A type 1 push reloads the list; the alarm added just before it proves the reload, and
        // the same check follows for type 4.
        push(1)
        f.loaded("a", null)
        alarm(me, name = "b")
        push(4)
        f.loaded("a", "b", null)
        alarm(me, name = "c")
        // Setting the finished-heart-test LiveData to true also reloads the list.
        HealthLabelUtil.getRemindHeartFinish().value = true
        f.loaded("a", "b", "c", null)
        // Resets the stored push message at the end of the test.
        MessageCenter.instance.savePushMessage(null)
    }

    @Test
    fun dayFilterAndIsTodayBounds() {
        val me = signIn()
        val f = open()
        // Today on the 0..6 scale with Sunday as 0, the numbering repeats use.
        val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // Beans are built locally, all dated now and set by the signed-in user; only createAt,
        // repeats and alarmAction vary between them.
        fun care(name: String, at: Long, repeats: List<Int>? = null, action: Int = 0) =
            CareBean(name = name, date = now, createAt = at, repeats = repeats, alarmAction = action, guarderId = me)
        // The handler receives the data directly, without the server. today and weekly (repeating
        // today) are kept. old (created yesterday, no repeat), otherDay (repeating another day),
        // later (created one second after the selected dateTime) and deleted (alarmAction 3) are
        // dropped.
        JobDataHandler(f)(HomeAlarmBean(listOf(care("today", now), care("old", now - 86400),
            care("weekly", now - 86400, listOf(day)), care("otherDay", now - 86400, listOf((day + 1) % 7)),
            care("later", f.dateTime + 1, listOf(day)), care("deleted", now, action = 3))))
        assertEquals(listOf("today", "weekly", null), f.names())
        // The appended trailing row has typeView 1 and no name.
        assertEquals(1, (f.mAdapter.items.last() as CareBean).typeView)

        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
            .timeInMillis / 1000
        // isToday takes seconds and covers local midnight through 23:59:59, so start − 1 and start
        // + 86400 fall outside.
        assertEquals(listOf(false, true, true, false), listOf(start - 1, start, start + 86399, start + 86400).map { f.isToday(it) })
    }

    @Test
    fun popupTypePerStatusAndPastDayTap() {
        val me = signIn()
        val f = open()
        // The listener is called with a position, an action code, the row's bean and an anchor
        // view; action 2 asks for the popup and action 3 for finishing.
        val act = CareOperateListener(f)
        fun popup(status: Int, guarder: String = me): List<String>? {
            val before = shadowOf(app).latestPopupWindow
            act(0, 2, CareBean(alarmStatus = status, guarderId = guarder), f.requireView())
            // Only a newly recorded window counts, so null means no popup was shown.
            return shadowOf(app).latestPopupWindow.takeIf { it !== before }?.let { popupLabels() }
        }
        // Via CareActionPopup: own status 0 maps to type 3, another user's status 0 to 4, status 1
        // to 5, status 2 to 6 and own status 4 to 1. Status 3, and status 4 for another user, open
        // nothing.
        assertEquals(listOf("编辑", "删除", "忽略"), popup(0))
        assertEquals(listOf("忽略"), popup(0, "x"))
        assertEquals(listOf("取消完成"), popup(1))
        assertEquals(listOf("取消忽略"), popup(2))
        assertEquals(listOf("编辑", "删除"), popup(4))
        assertEquals(null, popup(4, "x"))
        assertEquals(null, popup(3))
        // Moving the selected day one day ahead makes finishing refused with the 仅限当日完成 toast.
        f.dateTime += 86400
        act(0, 3, CareBean(alarmStatus = 4), null)
        assertEquals("仅限当日完成", toast())
    }

    @Test
    fun calendarSyncActionsAndReports() {
        val me = signIn("true")
        calendar()
        val id = alarm(me, name = "a")
        val skipped = alarm(me, name = "b")
        // Reads the alarm back from the server so the sync gets the server's date and unique.
        fun mine() = runBlocking { api.getHomeAlarmAt("", me, now).data.items!! }.first { it.id == id }
        fun action(of: String) = server.alarm(of)?.get("alarmAction")?.asInt
        val sync = CalendarCareManager.instance
        // The bean for skipped carries only an id and alarmAction 1; at the end its server action
        // is still checked to be 1.
        sync.syncCalendarEvents(app, listOf(mine(), CareBean(id = skipped, alarmAction = 1)))
        val first = mine()
        TestServer.await { action(id) == 0 }
        // The event's title is the name, dtstart is the date in milliseconds (seconds × 1000),
        // rrule is null for a one-off alarm, and customAppUri is unique.
        assertEquals(listOf(listOf("a", "${first.date!! * 1000}", null, "${first.unique}")), events())
        runBlocking { api.updateAlarm(id, mapOf("name" to "c", "repeats" to listOf(1, 3))) }
        sync.syncCalendarEvents(app, listOf(mine()))
        TestServer.await { action(id) == 0 }
        // Repeats 1 and 3 become a weekly rule on Monday and Wednesday. single() proves the event
        // was updated in place, not duplicated.
        assertEquals(listOf("c", "FREQ=WEEKLY;BYDAY=MO,WE"), events().single().let { listOf(it[0], it[2]) })
        sync.syncCalendarEvents(app, listOf(CareBean(id = skipped, alarmAction = 0, unique = 99)))
        runBlocking { api.deleteAlarm(id) }
        // alarmAction 3 with the event's unique removes the event. The alarm is already deleted on
        // the server, so its action reads null.
        sync.syncCalendarEvents(app, listOf(CareBean(id = id, alarmAction = 3, unique = first.unique)))
        TestServer.await { action(id) == null }
        assertEquals(emptyList<Any>(), events())
        assertEquals(1, action(skipped))
    }
}
