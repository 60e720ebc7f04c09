/*
 * Checks the rules that decide when push state changes. updateAlias must unbind a different stored
 * alias before binding the user. syncTags must do nothing for an equal tag set. MessageActivity
 * must drop a payload without a type and accept one without an alarm. State is prepared through
 * PushWrapper.pushPrefs, the PushAgent and PushKit, and results are read back the same way.
 */
package com.solnevik.healthcare.push

import com.solnevik.healthcare.push.PushKit.agent
import com.solnevik.healthcare.push.PushKit.app
import com.solnevik.healthcare.push.PushKit.storedAlias
import com.solnevik.healthcare.push.PushKit.tags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushRulesTest {

    @Test
    fun updateAliasDeletesADifferentStoredAliasBeforeBinding() {
        PushWrapper.pushPrefs.edit().putString("user_id", "old-alias").commit()
        // The old alias is both stored and bound on the agent, so updateAlias has something real
        // to remove.
        agent.setAlias("old-alias", "user_id", null)
        val user = PushKit.saveUser()
        PushWrapper.updateAlias()
        assertEquals(user, storedAlias)
        // bound("old-alias") is false because updateAlias already unbound it. bound(user) goes
        // last since probing unbinds.
        assertFalse(PushKit.bound("old-alias"))
        assertTrue(PushKit.bound(user))
    }

    @Test
    fun syncTagsDeletesOnlyWhenTheSetsDiffer() {
        PushKit.setTags("a", "b")
        // The same tags in a different order count as equal. isSuccess is false and the set is
        // left untouched.
        assertFalse(PushWrapper.syncTags("b", "a").toBlocking().single().getAsBoolean("isSuccess"))
        assertEquals(listOf("a", "b"), tags())
        assertTrue(PushWrapper.syncTags("a", "c").toBlocking().single().getAsBoolean("isSuccess"))
        // When the sets differ, the existing tags are deleted and the new ones are not added,
        // leaving the agent with none.
        assertEquals(listOf<String>(), tags())
    }

    @Test
    fun messageWithoutATypeIsDroppedAndOpensNothing() {
        val (got, _) = PushKit.tapMessage("""{"userId":"u1"}""")
        assertEquals(0, got.size)
        // Without a type, nothing is dispatched and no activity, not even the splash, is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun messageWithoutAnAlarmIsDispatchedWithAlarmNull() {
        val (got, _) = PushKit.tapMessage("""{"type":1,"userId":"u1"}""")
        assertEquals(1, got.size)
        assertNull(got[0].alarm)
    }
}
