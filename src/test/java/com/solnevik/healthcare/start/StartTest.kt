/*
 * Covers start-up and account life under Robolectric against the test server. The tests go through
 * the splash's privacy consent, onboarding that creates the user and binds push, and loading and
 * saving a profile. They also cover account cancellation, logout, and the main screen's bus and
 * message handling. Each test starts signed out, and newUser makes and signs in a server user
 * where one is needed. Screens are built directly; the intent one screen starts is taken with next
 * and passed to the following one, so each started intent can be read only once.
 */
package com.solnevik.healthcare.start

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import base.lib.app.util.event.MessageDispatcher
import com.blankj.utilcode.util.BusUtils
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.adapter.AccountAdapter
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.HomeJumpWrapper
import com.solnevik.healthcare.bean.MessageBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.DateUtil
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.push.PushKit
import com.solnevik.healthcare.push.PushWrapper
import com.solnevik.healthcare.ui.activity.BasicInfoActivity
import com.solnevik.healthcare.ui.activity.LeadFirstActivity
import com.solnevik.healthcare.ui.activity.LeadLastActivity
import com.solnevik.healthcare.ui.activity.MainActivity
import com.solnevik.healthcare.ui.activity.SplashActivity
import com.solnevik.healthcare.ui.activity.WebPrivacyActivity
import com.solnevik.healthcare.ui.fragment.DateFragment
import com.solnevik.healthcare.ui.fragment.HomeFragment
import com.solnevik.healthcare.view.dialog.PrivacyDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The birth date in whole seconds since the epoch, the unit in which the server's birth field
     * is compared below.
     */
    private val birth = DateUtil.df_yyyy_MM_dd_chinese.parse("1990年01月02日")!!.time / 1000

    @Before
    fun setUp() {
        TestServer.server
        // Clearing the session makes every test start with no user signed in, whatever an earlier
        // test saved.
        UserSession.instance.clearUserData()
    }

    private fun newUser(name: String): UserData = runBlocking {
        HttpRequestHelper.instance.api!!.addContact(
            mapOf("nickname" to name, "sex" to 0, "birth" to birth, "height" to 170, "weight" to 60)
        ).data
    }.also { UserSession.instance.saveUserData(it) }

    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    private inline fun <reified A : Activity> start(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    @Test
    fun firstStartAsksPrivacyConsentAndAgreeingOpensOnboarding() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val refused = start<SplashActivity>()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_privacy_dialog_refuse)!!.performClick()
        // Refusing consent starts nothing, and the next splash asks again.
        assertNull(shadowOf(refused).nextStartedActivity)

        val splash = start<SplashActivity>()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_privacy_dialog_agree)!!.performClick()
        assertEquals(LeadFirstActivity::class.java.name, next(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun savedUserStartsOnTheMainScreen() {
        newUser("老王")
        val splash = start<SplashActivity>()
        assertEquals(MainActivity::class.java.name, next(splash).component!!.className)
        // A signed-in user skips the privacy dialog entirely.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun onboardingCreatesTheUserAndReachesTheMainScreen() {
        val lead = start<LeadFirstActivity>()
        lead.findViewById<View>(R.id.tv_lead_first_start)!!.performClick()
        val basic = start<BasicInfoActivity>(next(lead))
        val next = basic.findViewById<View>(R.id.tv_basic_next)!!
        next.performClick()
        assertEquals("请填写完整的基本信息", ShadowToast.getTextOfLatestToast())

        basic.findViewById<EditText>(R.id.name_edt)!!.setText("小李")
        basic.findViewById<View>(R.id.sex_tv)!!.performClick()
        // Item 1 of the sex picker is stored as sex 1 on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        basic.findViewById<View>(R.id.birthday_tv)!!.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months count from 0, so (1990, 0, 2) is the same day that birth was
            // parsed from.
            updateDate(1990, 0, 2)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        // Runs whatever the picker's confirm posted to the main looper before the form is saved.
        ShadowLooper.idleMainLooper()
        basic.findViewById<EditText>(R.id.stature_edt)!!.setText("165")
        basic.findViewById<EditText>(R.id.weight_edt)!!.setText("50")
        next.performClick()
        // Saving creates the user and signs it in; the push alias becomes the user id, which is
        // also among the push tags.
        TestServer.await { UserSession.instance.getUserData() != null }
        assertEquals(UserSession.instance.getUserId(), PushKit.storedAlias)
        assertTrue(UserSession.instance.getUserId() in PushKit.tags())

        val user = TestServer.server.user(UserSession.instance.getUserId())
        assertEquals("小李", user["nickname"].asString)
        assertEquals(1, user["sex"].asInt)
        assertEquals(birth, user["birth"].asLong)
        assertEquals(165, user["height"].asInt)
        val last = start<LeadLastActivity>(next(basic))
        assertEquals("小李，欢迎你", last.findViewById<TextView>(R.id.tv_lead_last_greet)!!.text.toString())
        last.findViewById<View>(R.id.tv_lead_last_start)!!.performClick()
        assertEquals(MainActivity::class.java.name, next(last).component!!.className)
    }

    @Test
    fun savedUsersProfileIsLoadedAndSaved() {
        val user = newUser("老张")
        val basic = start<BasicInfoActivity>()
        // The profile arrives from the server asynchronously, so the test waits until the name
        // field holds it.
        TestServer.await { basic.findViewById<EditText>(R.id.name_edt)!!.text.toString() == "老张" }
        assertEquals("1990年01月02日", basic.findViewById<TextView>(R.id.birthday_tv)!!.text.toString())
        // Height 170 from newUser comes back as text, and the birth seconds are shown in the
        // form's date format.
        assertEquals("170", basic.findViewById<EditText>(R.id.stature_edt)!!.text.toString())

        basic.findViewById<EditText>(R.id.weight_edt)!!.setText("66")
        basic.findViewById<View>(R.id.tv_basic_next)!!.performClick()
        TestServer.await { basic.isFinishing }
        // Saving an existing user updates the server record and closes the form instead of moving
        // on.
        assertEquals(66, TestServer.server.user(user.id)["weight"].asInt)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A WebPrivacyActivity with a title and a page URL; the unregist page is the one that shows
     * the cancel-account button.
     */
    private fun webPage(title: String, page: String): WebPrivacyActivity = start(
        Intent(RuntimeEnvironment.getApplication(), WebPrivacyActivity::class.java)
            .putExtra("web_title", title).putExtra("web_url", "https://app.example/h5/$page")
    )

    @Test
    fun cancellingTheAccountLogsOutOnTheServerAndClearsTheSession() {
        val privacy = webPage("隐私政策", "privacy.html")
        assertEquals("隐私政策", privacy.findViewById<TextView>(R.id.tv_web_title)!!.text.toString())
        // On any page other than the cancellation one, that button is gone.
        assertEquals(View.GONE, privacy.findViewById<View>(R.id.tv_writeoff)!!.visibility)

        val user = newUser("小赵")
        val page = webPage("注销协议", "unregist.html")
        page.findViewById<View>(R.id.tv_writeoff)!!.performClick()
        // Cancelling deletes the user on the server, clears the session and restarts onboarding
        // with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays behind.
        TestServer.await { UserSession.instance.getUserData() == null }
        assertNull(TestServer.server.user(user.id))
        val intent = next(page)
        assertEquals(LeadFirstActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun loggingOutClearsTheSessionAndDropsThePushAlias() {
        val user = newUser("小钱")
        // updateAlias binds the push alias to the signed-in user, so logout has a binding to drop.
        PushWrapper.updateAlias()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = main.get().supportFragmentManager.fragments.single { it is HomeFragment } as HomeFragment
        // An AccountAdapter row is built and bound by hand at position 1, the row whose click asks
        // to log out; tv_yes then confirms it.
        val adapter = AccountAdapter(home) {}.apply { populateItems() }
        val row = adapter.onCreateViewHolder(FrameLayout(main.get()), 0).also { adapter.onBindViewHolder(it, 1) }
        row.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes)!!.performClick()
        assertNull(UserSession.instance.getUserData())
        assertEquals("", PushKit.storedAlias)
        // Logout clears the session, resets the stored alias and unbinds the user's id from push,
        // then starts onboarding in a new task.
        assertFalse(PushKit.bound(user.id!!))
        val intent = next(main.get())
        assertEquals(LeadFirstActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        main.destroy()
    }

    @Test
    fun aFailedCancellationToastsAndKeepsTheSession() {
        // "nobody": the server answers with a failed status; "no/body": a path it lacks, so the call throws.
        for (id in listOf("nobody", "no/body")) {
            UserSession.instance.saveUserData(UserData(id, "无名"))
            // Resetting the toasts keeps the wait from matching the toast left by the previous id.
            ShadowToast.reset()
            webPage("注销协议", "unregist.html").findViewById<View>(R.id.tv_writeoff)!!.performClick()
            TestServer.await { ShadowToast.getTextOfLatestToast() == "账号注销失败" }
            // Either failure leaves the same user signed in.
            assertEquals(id, UserSession.instance.getUserId())
        }
    }

    @Test
    fun showCareBusSwitchesTabsAndAPushOpensThatUsersPage() {
        val user = newUser("小孙")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragments = controller.get().supportFragmentManager
        BusUtils.post("SHOW_CARE", HomeJumpWrapper(1))
        // SHOW_CARE with 1 shows the DateFragment and hides the home one; with 0 it hides the
        // DateFragment again.
        assertFalse(fragments.fragments.single { it is DateFragment }.isHidden)
        assertTrue(fragments.fragments.single { it is HomeFragment }.isHidden)
        BusUtils.post("SHOW_CARE", HomeJumpWrapper(0))
        assertTrue(fragments.fragments.single { it is DateFragment }.isHidden)

        MessageDispatcher.getInstance().dispatch(MessageBean(0, user.id!!, null))
        // The dispatched message is handled on the main looper, so the looper is idled before the
        // fragments are read; the home fragment is then shown for the message's user.
        shadowOf(controller.get().mainLooper).idle()
        val home = fragments.fragments.single { it is HomeFragment }
        assertEquals(user.id, home.requireArguments().getString(HomeFragment.KEY_USER_ID))
        assertFalse(home.isHidden)
        controller.destroy()
    }
}
