/*
 * Tests the push flows from start to finish: alias and tag binding at app start, handling of
 * incoming and tapped notifications, MessageActivity dispatch, and the two vendor receivers.
 * Shared steps come from PushKit, which reads the alias store, the PushAgent tags and the
 * "EventReporter" log lines. Opened screens are read from the application's started-activity
 * queue. The reminder JSON in alarm is embedded either as an object or, through JSONObject.quote,
 * as a string value. The tests show that both forms are accepted.
 */
package com.solnevik.healthcare.push

import android.content.Intent
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.MessageActivity
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.push.PushKit.app
import com.solnevik.healthcare.push.PushKit.events
import com.solnevik.healthcare.push.PushKit.storedAlias
import com.solnevik.healthcare.push.PushKit.tags
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.ui.activity.MainActivity
import com.solnevik.healthcare.ui.activity.SplashActivity
import com.solnevik.healthcare.util.AppUtils
import com.solnevik.push.vivo.VivoMessageReceiver
import com.solnevik.push.xiaomi.MiPushReceiver
import com.umeng.message.entity.UMessage
import com.vivo.push.model.UPSNotificationMessage
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushFlowsTest {
    private val alarm = """{"id":"a1","name":"散步","alarmType":1}"""

    @Test
    fun appStartBindsTheDeviceIdThenTheSavedUser() {
        // The app already started with no user saved.
        val device = AppUtils.getDeviceId()
        // With no user saved at startup, the device id itself is bound as the alias.
        assertEquals(device, storedAlias)
        assertTrue(PushWrapper.getRegistrationId().isNotEmpty())
        val user = PushKit.saveUser()
        (app as HealthCareApp).onCreate()
        assertEquals(user, storedAlias)
        assertTrue(user in tags())
        assertTrue(PushKit.bound(user))
    }

    @Test
    fun addTagsRxReplacesTheTagSet() {
        PushKit.setTags("a", "b")
        // Starting from a,b, the result is b,c, so the old set is replaced rather than merged.
        val result = PushWrapper.addTagsRx("b", "c").toBlocking().single()
        assertTrue(result.getAsBoolean("isSuccess"))
        assertEquals(listOf("b", "c"), tags())
    }

    @Test
    fun anIncomingNotificationIsStoredAndLogged() {
        val message = UMessage(JSONObject("""{"body":{"title":"提醒","text":"吃药"},"extra":{"type":"7","userId":"u7"}}"""))
        CustomMessageHandler().dealWithNotificationMessage(app, message)
        // The LiveData holds the very message instance that was handled, not a copy.
        assertSame(message, MessageCenter.instance.pushMessageData.value)
        assertTrue("event Push.IM Type=7" in events())
    }

    @Test
    fun aTappedNotificationWithAReminderOpensIt() {
        val body = """{"body":{"title":"提醒"},"extra":{"type":"2","alarm":$alarm}}"""
        val intent = Intent(app, NotifyActivity::class.java).putExtra("body", body)
        // Only create runs. Opening the reminder and finishing both happen during creation.
        val activity = Robolectric.buildActivity(NotifyActivity::class.java, intent).create().get()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CareDetailActivity::class.java.name, opened.component!!.className)
        // The Type extra is 2 here, and it is also 2 when a type 1 message opens a reminder, so it
        // does not copy the message type.
        assertEquals(2, opened.getIntExtra("Type", 0))
        assertTrue("event Push.CK Type=2" in events())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTappedNotificationWithoutAReminderOpensTheAppThroughMessageActivity() {
        PushNotificationClickHandler().handleMessage(app, UMessage(JSONObject("""{"extra":{"type":"3","userId":"u3"}}""")))
        assertTrue("event Push.CK Type=3" in events())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, opened.component!!.className)
        // The payload passed to MessageActivity is fed back through tapMessage. This checks that
        // it still carries the type and userId from the extra block.
        val (got, _) = PushKit.tapMessage(opened.getStringExtra("payload")!!)
        assertEquals(listOf(3 to "u3"), got.map { it.type to it.userId })
    }

    @Test
    fun aMessageWithAnAlarmOpensThatReminderOverTheMainScreen() {
        PushKit.saveUser()
        // The saved user and the running MainActivity set up the state in which a message can open
        // a reminder.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        PushKit.tapMessage("""{"type":1,"alarm":${JSONObject.quote(alarm)}}""")
        // Every started activity is drained until the queue returns null, and exactly one must be
        // CareDetailActivity.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val opened = started.single { it.component!!.className == CareDetailActivity::class.java.name }
        assertEquals(2, opened.getIntExtra("Type", 0))
        main.destroy()
    }

    @Test
    fun messageActivityDispatchesThePayloadAndOpensSplash() {
        val (got, activity) = PushKit.tapMessage("""{"type":2,"userId":"u2","alarm":${JSONObject.quote(alarm)}}""")
        assertEquals(listOf(2 to "u2"), got.map { it.type to it.userId })
        assertEquals("a1", got[0].alarm!!.id)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun vivoClickOpensTheActivityItsSkipContentNames() {
        // The second argument names the activity to open. The map entries become extras on the
        // started intent.
        val message = UPSNotificationMessage(9L, MessageActivity::class.java.name, mapOf("MsgID" to "m9", "vivo_payload" to "{\"type\":1}"))
        VivoMessageReceiver().onReceive(app, Intent().putExtra("message", message))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, opened.component!!.className)
        assertEquals("m9", opened.getStringExtra("MsgID"))
        assertEquals("{\"type\":1}", opened.getStringExtra("vivo_payload"))
    }

    @Test
    fun xiaomiRegisterResultReportsTheToken() {
        val result = MiPushCommandMessage("register", listOf("mi-token"), 0L, null)
        MiPushReceiver().onReceive(app, Intent().putExtra("message", result))
        // The token from a successful "register" command is saved under "xiaomi" in the
        // "push_token" preferences.
        assertEquals("mi-token", app.getSharedPreferences("push_token", 0).getString("xiaomi", null))
    }
}
