/*
 * Checks two pieces of persisted state. UserSession stores the user as JSON under "user_data" in
 * KeyValueStore. CareNameFormatter lets a saved alias replace a care name and reports the changed
 * id through a LiveData. Both are process-wide singletons, so values written here stay in place
 * for the rest of the same test.
 */
package com.solnevik.healthcare.plumbing

import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Test
    fun userIsKeptAsJsonAndBadOrMissingDataReadsAsNone() {
        val session = UserSession.instance
        session.saveUserData(UserData("u7", "小明", sex = 1))
        assertEquals("u7", session.getUserId())
        assertEquals("小明", session.getUserData()!!.nickname)
        // The raw stored string is checked, so the JSON field name "id" is part of the stored
        // format.
        assertEquals(true, KeyValueStore.instance.getString("user_data")!!.contains("\"id\":\"u7\""))

        session.saveUserData(UserData(null, "无名"))
        // Saving a user whose id is null leaves getUserId at the previous "u7".
        assertEquals("u7", session.getUserId())

        // Writing broken JSON directly under the same key shows that getUserData returns null
        // instead of throwing.
        KeyValueStore.instance.putString("user_data", "{not json")
        assertNull(session.getUserData())

        session.clearUserData()
        assertNull(session.getUserData())
        assertEquals("", session.getUserId())
    }

    @Test
    fun aliasIsShownOverTheNameOnceSaved() {
        val names = CareNameFormatter.instance
        val changed = mutableListOf<String>()
        // observeForever needs no lifecycle owner, so every id the formatter reports is collected.
        names.getNetworkLiveData().observeForever { changed += it }
        assertEquals("小红", names.formatName("c-1", "小红"))
        names.saveName("c-1", "妈妈")
        // Any change posted to the main looper is delivered before the assertions read formatName
        // and changed.
        ShadowLooper.idleMainLooper()
        assertEquals("妈妈", names.formatName("c-1", "小红"))
        // An alias applies only to its own id. "c-2" has none and keeps its given name.
        assertEquals("小刚", names.formatName("c-2", "小刚"))
        assertEquals("c-1", changed.last())
    }
}
