/*
 * Supplies the shared steps of the reminder tests: reaching the API and the application, making a
 * reminder on the server, and opening its screen in either of two ways. It also launches a
 * captured intent as a live activity and adds view shortcuts. Robolectric only records started
 * intents, so open and launch together turn a start call into a running screen.
 */
package com.solnevik.healthcare.remind

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared steps of the reminder tests. */
object RemindKit {
    val api get() = HttpRequestHelper.instance.api!!
    val app get() = RuntimeEnvironment.getApplication()

    /** A fresh signed-in user's reminder of alarmType, read back as the lists hand it on. */
    fun reminder(type: Int): CareBean = runBlocking {
        // Each call makes a new contact and signs it in, so that fresh user is both the reminder's
        // guarder and its guarded.
        val me = api.addContact(mapOf("nickname" to "甲")).data
        UserSession.instance.saveUserData(me)
        val id = api.createAlarm(mapOf("guarderId" to me.id!!, "guardedId" to me.id!!, "name" to "散步",
            "alarmType" to type, "date" to 1_700_000_000L, "memo" to "饭后", "repeats" to listOf<Int>(),
            "pills" to if (type == 0) listOf(CareBean.PillsBean("药", "1片", 0)) else listOf<Any>())).data
        // The alarm is read back through getAlarmDetail rather than built locally, so the bean
        // carries the fields the server filled in, such as id.
        api.getAlarmDetail(id).data
    }

    fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** The reminder screen as a list opens it ("Type" 1) or a tapped push does ("Type" 2). */
    fun open(care: CareBean, type: Int): Activity {
        val intent = if (type == 1) {
            val host = host()
            val fragment = Fragment()
            // commitNow attaches the fragment at once, because startForResult needs an attached
            // fragment to start from.
            host.supportFragmentManager.beginTransaction().add(fragment, "list").commitNow()
            CareDetailActivity.startForResult(fragment, 1, care.alarmType!!, care)
            shadowOf(host).nextStartedActivityForResult.intent
        } else {
            CareDetailActivity.start(app, 2, Gson().toJson(care))
            shadowOf(app).nextStartedActivity
        }
        return launch(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun Activity.view(id: Int): View = findViewById<View>(id)!!
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    fun Activity.click(id: Int) = view(id).performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
