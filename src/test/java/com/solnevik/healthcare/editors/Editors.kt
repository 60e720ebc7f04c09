/*
 * Shared steps for the editor tests. They create users, bindings and reminders through the app's
 * own API against TestServer, launch editors with string extras, and act on views by id.
 * runBlocking makes each API call finish before the test goes on. alarmsOf reads the server's
 * stored alarms directly, so a test sees what the app sent, not what it shows.
 */
package com.solnevik.healthcare.editors

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.UserSession
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the editor tests. */
object Editors {
    /**
     * The !! throws when no API has been set up, so the first call fails at once.
     */
    val api get() = HttpRequestHelper.instance.api!!

    /**
     * addContact returns the new user, whose id the other helpers need.
     */
    fun user(name: String): UserData = runBlocking { api.addContact(mapOf("nickname" to name)).data }

    /**
     * Saving the user into UserSession makes it the one the screens act as.
     */
    fun signIn(name: String): UserData = user(name).also { UserSession.instance.saveUserData(it) }

    fun bind(me: String, other: String) = runBlocking { api.bindContact(me, mapOf("id" to other)) }

    /** A reminder made through the API, read back as the list screens hand it to startEdit. */
    fun reminder(owner: String, type: Int, memo: String): CareBean = runBlocking {
        // The fixed date, repeats 1 and 3, and a pill only for type 0 are what the flow and rule
        // tests assert on. Reading the detail back gives the shape the editors receive as
        // "EditData".
        val id = api.createAlarm(mapOf("guarderId" to owner, "guardedId" to owner, "name" to "n", "alarmType" to type,
            "date" to 1_700_000_000L, "memo" to memo, "repeats" to listOf(1, 3),
            "pills" to if (type == 0) listOf(CareBean.PillsBean("药", "1片", 0)) else listOf<Any>())).data
        api.getAlarmDetail(id).data
    }

    fun <T : Activity> launch(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it returns.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Builds the activity class named in the intent's component, keeping that intent's extras.
     */
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
    fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()
    fun Dialog.checked(id: Int) = findViewById<android.widget.CheckBox>(id)!!.isChecked

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /**
     * Matches on guardedId, the person the reminder is for, not the one who set it.
     */
    fun alarmsOf(userId: String) = TestServer.server.alarms().filter { it["guardedId"].asString == userId }
}
