/*
 * Runs the home tab against TestServer: the person strip and pager filled from the signed-in
 * user's contacts, each contact's reminder list, the banner for a reminder due soon, the first-run
 * guide, and the add and edit screens it opens. Every test starts with me signed in and bound to
 * other, so the strip holds two people and the pager two pages. Started activities are checked
 * through the intents Robolectric records. Results come back through receiveResult, as a returning
 * screen's would.
 */
package com.solnevik.healthcare.home

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.AddPersonActivity
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.umeng.message.entity.UMessage
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFlowsTest {
    private lateinit var me: UserData
    private lateinit var other: UserData

    @Before
    fun setUp() {
        // Marking the guide as seen keeps its dialog off the screen. theGuideShowsOnce clears the
        // flag to see the guide.
        KeyValueStore.instance.putString("is_first_home", "true")
        MessageCenter.instance.savePushMessage(null) // no earlier push reloads a new screen
        me = signIn("张小明")
        other = user("李大山")
        bind(me, other)
    }

    /**
     * Destroys the screens a test opened so their observers and the countdown do not carry into
     * the next test.
     */
    @After
    fun tearDown() = closeAll()

    @Test
    fun contactsFillTheStripAndPagesAndAFailedLoadRetriesOnTap() {
        val home = openHome()
        home.contacts(2)
        // The header shows 小明 for the nickname 张小明, while the strip row checked in editingAPerson
        // shows the full 李大山.
        assertEquals("小明", home.text(R.id.tv_name))
        home.tapPerson(1)
        TestServer.await { home.text(R.id.tv_name) == "大山" }

        // A session id the server does not know makes the contact load fail, which shows rl_empty.
        UserSession.instance.saveUserData(UserData(id = "nobody"))
        val failed = openHome()
        TestServer.await { failed.find(R.id.rl_empty).visibility == View.VISIBLE }
        UserSession.instance.saveUserData(me)
        // Tapping the empty view retries with the restored session. A successful load hides it
        // again.
        failed.find(R.id.rl_empty).performClick()
        failed.contacts(2)
        assertEquals(View.INVISIBLE, failed.find(R.id.rl_empty).visibility)
    }

    @Test
    fun aContactsRemindersShowReloadOnAPushAndTheirRowsAct() {
        val mine = alarm(me)
        val home = openHome()
        home.contacts(2)
        // Page 0 is the signed-in user's own page.
        val page = home.child(0)
        page.rows(2)
        alarm(other, me)
        // A type 3 push for this user reloads the page, which now also lists the reminder other
        // set for me.
        MessageCenter.instance.savePushMessage(UMessage(JSONObject("""{"extra":{"type":"3","userId":"${me.id}"}}""")))
        page.rows(4) // mine, header, other's, footer
        page.row(0).performClick()
        home.opened(CareDetailActivity::class.java)

        page.row(0).findViewById<View>(R.id.iv_more)!!.performClick()
        choose("编辑")
        val edit = home.opened(CustomCareActivity::class.java)
        // The name is changed on the server directly. The RESULT_OK below makes the page reload,
        // which the await confirms by the new name.
        runBlocking { api.updateAlarm(mine, mapOf("name" to "改")) }
        shadowOf(home.requireActivity()).receiveResult(edit, Activity.RESULT_OK, null)
        TestServer.await { page.row(0).findViewById<TextView>(R.id.tv_name)!!.text == "改" }

        // The tap goes to v_switch, while the checked state is read from sb_switch.
        page.row(0).findViewById<View>(R.id.v_switch)!!.performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "提醒已关闭" }
        assertTrue(TestServer.server.alarm(mine)["disabled"].asBoolean)
        TestServer.await { !page.row(0).findViewById<CompoundButton>(R.id.sb_switch)!!.isChecked }

        page.row(0).findViewById<View>(R.id.iv_more)!!.performClick()
        choose("删除")
        // Deleting drops the row, leaving the header, other's reminder and the footer. The alarm
        // stays on the server with alarmAction 3.
        page.rows(3)
        assertEquals(3, TestServer.server.alarm(mine)["alarmAction"].asInt)

        // No reminder is set for other, so their page shows its empty view once resumed.
        home.pager().currentItem = 1
        TestServer.await { home.child(1).isResumed && home.child(1).requireView().findViewById<View>(R.id.rl_empty)!!.visibility == View.VISIBLE }
    }

    @Test
    fun homeOpenedForAUserShowsThatUsersPage() {
        // With a third contact, a selected index of 1 shows the page follows the id and is not
        // just the last item.
        bind(me, user("赵小三"))
        val home = openHome(other.id)
        home.contacts(3)
        assertEquals(1, home.pager().currentItem)
        assertEquals("大山", home.text(R.id.tv_name))
        // The order is me, other, third, so opening for other selects index 1 only.
        assertEquals(listOf(false, true, false), home.mAdapter.mItemsData.map { it.isSelected })
    }

    @Test
    fun addingAPersonByCodeBindsAndReloads() {
        val third = user("王五")
        val home = openHome()
        home.contacts(2)
        // The intent recorded for AddPersonActivity is reused to run the add screen and later to
        // return its result.
        home.find(R.id.iv_add_person).performClick()
        val request = home.opened(AddPersonActivity::class.java)
        val add = Robolectric.buildActivity(AddPersonActivity::class.java, request).setup().get()
        val code = add.findViewById<EditText>(R.id.et_code_input)!!
        val button = add.findViewById<View>(R.id.btn_sure)!!
        button.performClick()
        assertEquals("请输入绑定码", ShadowToast.getTextOfLatestToast())
        code.setText("0")
        // Code 0 matches no user, so the server's not-found message is toasted.
        button.performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        code.setText(third.code)
        button.performClick()
        // A found code turns the button into the bind action; the second tap binds.
        TestServer.await { add.findViewById<TextView>(R.id.btn_sure)!!.text == "绑定" }
        button.performClick()
        TestServer.await { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertTrue(third.id in TestServer.server.contactIds(me.id))
        // Returning RESULT_OK to the home screen makes it reload, giving three contacts.
        shadowOf(home.requireActivity()).receiveResult(request, Activity.RESULT_OK, null)
        home.contacts(3)
    }

    @Test
    fun editingAPersonSavesTheAliasAndUnbindingRemovesThem() {
        val home = openHome()
        home.contacts(2)
        home.tapPerson(1)
        home.find(R.id.iv_edit_person).performClick()
        // The edit dialog's view is the alias EditText. The positive button saves the alias on the
        // server for this pair.
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("老山")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.await { home.text(R.id.tv_name) == "老山" }
        assertEquals("老山", TestServer.server.alias(me.id, other.id))

        home.find(R.id.iv_edit_person).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The neutral button unbinds other, removing them from the strip and from the server's
        // contact list.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        home.contacts(1)
        assertFalse(other.id in TestServer.server.contactIds(me.id))

        bind(me, other)
        // A type 0 push reloads the contact list.
        MessageCenter.instance.savePushMessage(UMessage(JSONObject("""{"extra":{"type":"0"}}""")))
        home.contacts(2)
        val row = (home.find(R.id.rv_person) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
        // After rebinding, the strip row shows the full nickname, not the alias saved before the
        // unbind.
        assertEquals("李大山", row.findViewById<TextView>(R.id.tv_name).text.toString())
        home.pager().currentItem = 1
        // The unbind flag drops the person whose page is on screen, leaving only me.
        UserSession.instance.userUnbindLiveData.value = true // a reminder reply said 1001
        home.contacts(1)
    }

    @Test
    fun theBannerCountsDownTheReminderDueSoon() {
        // Two minutes ahead is inside the five-minute window, so the banner shows with a count of
        // 1.
        alarm(me, date = now + 120)
        val home = openHome()
        TestServer.await { home.find(R.id.tv_home_notice).visibility == View.VISIBLE && home.text(R.id.tv_num) == "1" }
        assertTrue(home.text(R.id.tv_home_notice).endsWith("后提醒"))
        home.find(R.id.tv_home_notice).performClick()
        home.opened(CareDetailActivity::class.java)
    }

    @Test
    fun theGuideShowsOnceAndItsActionAddsAPerson() {
        // With the flag cleared the guide opens with the screen, and using it stores the flag
        // again.
        KeyValueStore.instance.putString("is_first_home", null)
        val home = openHome()
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        guide.findViewById<View>(R.id.tv_lead_add)!!.performClick()
        home.opened(AddPersonActivity::class.java)
        assertEquals("true", KeyValueStore.instance.getString("is_first_home"))
    }

    @Test
    fun thePlusButtonPicksATypeForTheContactOnScreen() {
        val home = openHome()
        home.contacts(2)
        home.find(R.id.iv_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_custom)!!.performClick()
        val editor = home.opened(CustomCareActivity::class.java)
        // The type picker offers the contact whose page is shown, here me on page 0.
        assertEquals(me.id, editor.getStringExtra("UserId"))
        assertEquals(View.GONE, home.find(R.id.iv_add_notice).visibility)
    }
}
