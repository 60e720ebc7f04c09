/*
 * Collects the push-test helpers. It reads the current application, its PushAgent, the alias
 * stored in PushWrapper.pushPrefs, the agent's tags, and log lines tagged "EventReporter". Every
 * accessor is a getter, so each call reads the application of the test that is running. tapMessage
 * registers a MessageDispatcher listener, creates MessageActivity with a payload, and unregisters
 * before returning whatever was dispatched during creation. bound removes the alias it probes, so
 * callers use it as their last check.
 */
package com.solnevik.healthcare.push

import android.app.Activity
import android.content.Intent
import base.lib.app.util.event.MessageDispatcher
import com.solnevik.healthcare.MessageActivity
import com.solnevik.healthcare.bean.MessageBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.UserSession
import com.umeng.message.PushAgent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.UUID

/** Shared steps of the push tests; each reads the state of this test's own application. */
object PushKit {
    val app get() = RuntimeEnvironment.getApplication()
    val agent: PushAgent get() = PushAgent.getInstance(app)
    val storedAlias: String? get() = PushWrapper.pushPrefs.getString("user_id", null)

    /**
     * A random UUID gives each call a fresh user id, so alias assertions cannot match a user left
     * over from earlier work.
     */
    fun saveUser(): String = UUID.randomUUID().toString().also { UserSession.instance.saveUserData(UserData(id = it)) }

    fun tags(): List<String> {
        var out = listOf<String>()
        // The result is read from a callback. This only works if getTags calls back before it
        // returns; otherwise an empty list comes back.
        agent.tagManager.getTags { _, t -> out = t }
        return out
    }

    fun setTags(vararg t: String) {
        // Deleting the current tags before adding makes the agent hold exactly the given set.
        agent.tagManager.deleteTags(null, *tags().toTypedArray())
        agent.tagManager.addTags(null, *t)
    }

    /** Whether alias is bound (probing unbinds it, so probe last). */
    fun bound(alias: String): Boolean {
        var ok = false
        // The success flag of deleteAlias is the answer. It is false when no such alias was bound.
        agent.deleteAlias(alias, "user_id") { s, _ -> ok = s }
        return ok
    }

    fun events() = ShadowLog.getLogsForTag("EventReporter").map { it.msg }

    /** Opens MessageActivity with payload; returns what a registered listener got, and the activity. */
    fun tapMessage(payload: String): Pair<List<MessageBean>, Activity> {
        val got = mutableListOf<MessageBean>()
        val listener = MessageDispatcher.OnMessageListener { got += it }
        // Registering before the activity is created ensures a dispatch made during onCreate is
        // caught. register may also hand over a pending message at once, which the next line
        // discards.
        MessageDispatcher.getInstance().register(listener)
        got.clear() // a message another test left pending
        try {
            val intent = Intent(app, MessageActivity::class.java).putExtra("payload", payload)
            // got is a live list, so the pair returns everything dispatched during create.
            return got to Robolectric.buildActivity(MessageActivity::class.java, intent).create().get()
        } finally {
            // Unregistering in finally keeps this listener from receiving messages in later tests,
            // even if creation throws.
            MessageDispatcher.getInstance().unregister(listener)
        }
    }
}
