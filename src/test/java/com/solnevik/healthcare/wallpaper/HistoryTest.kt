/*
 * Checks HistoryActivity's paged log list against the test server. The tests cover how many rows
 * the first page and load-more bring, the footer text, and refresh going back to the first page.
 * They also cover the empty view and a page the server refuses. userWithLogs makes the log entries
 * through the API before the screen is built. settle advances the main looper so the refresh
 * layout's delayed work finishes before the next step.
 */
package com.solnevik.healthcare.wallpaper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.adapter.HistoryAdapter
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.HistoryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val api get() = HttpRequestHelper.instance.api!!

    @Before
    fun setUp() {
        TestServer.server
    }

    /** A fresh signed-in user with `delays` delays and then one finish of a reminder "喝水" logged. */
    private fun userWithLogs(delays: Int): String = runBlocking {
        val user = api.addContact(mapOf("nickname" to "甲")).data
        UserSession.instance.saveUserData(user)
        val id = user.id!!
        // delays delays plus one advance make delays + 1 log entries, so 11 gives 12: ten on the
        // first page and two after load-more.
        if (delays > 0) {
            val alarm = api.createAlarm(mapOf("guarderId" to id, "guardedId" to id, "name" to "喝水", "alarmType" to 99,
                "date" to System.currentTimeMillis() / 1000, "repeats" to emptyList<Int>())).data
            repeat(delays) { api.delayAlarm(alarm) }
            api.advanceAlarm(alarm)
        }
        id
    }

    /**
     * Moves the main looper's clock on by two seconds, so work that the list and refresh layout
     * posted with delays gets run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun historyPagesOnLoadMoreAndRestartsOnRefresh() {
        val userId = userWithLogs(11)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)!!
        val adapter = list.adapter as HistoryAdapter
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!
        val footer = activity.findViewById<ViewGroup>(R.id.load_more_footer)!!.getChildAt(0) as TextView
        TestServer.await { adapter.itemCount == 10 }
        settle()
        assertEquals(12, TestServer.server.logs().count { it.get("guarderId").asString == userId })

        // the newest entry first: its title, time and state
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("喝水", row.findViewById<TextView>(R.id.tv_history_title)!!.text)
        // The advance was logged last, so the newest row shows the finished state.
        assertEquals("已完成", row.findViewById<TextView>(R.id.tv_history_status)!!.text)
        // Only the length of the time text is checked, 16 characters, because the alarm's date
        // comes from the current clock.
        assertEquals(16, row.findViewById<TextView>(R.id.tv_history_time)!!.text.length)
        assertEquals("上拉加载更多", footer.text)

        // load-more continues after the cursor until there is no more
        refresh.autoLoadMore()
        settle()
        TestServer.await { adapter.itemCount == 12 }
        settle()
        // With all 12 rows shown, the footer switches to its no-more text.
        assertEquals("没有更多了", footer.text)

        // pull-to-refresh starts again from the first page
        refresh.autoRefresh()
        settle()
        TestServer.await { adapter.itemCount == 10 }
        settle()
        // Refresh drops the loaded rows and refills the first ten, with the finished entry on top
        // again at alarmStatus 1; load-more then works again from that page.
        assertEquals(1, adapter.data.first().alarmStatus)
        refresh.autoLoadMore()
        settle()
        TestServer.await { adapter.itemCount == 12 }
    }

    @Test
    fun noHistoryShowsTheEmptyView() {
        // With no delays no alarm is made, so the list stays empty and the refresh layout is
        // hidden.
        userWithLogs(0)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val refresh = activity.findViewById<View>(R.id.refresh_layout)!!
        TestServer.await { refresh.visibility == View.GONE }
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.list)!!.adapter!!.itemCount)
    }

    @Test
    fun aPageTheServerRefusesStillEndsTheLoadMore() {
        userWithLogs(11)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!
        TestServer.await { activity.findViewById<RecyclerView>(R.id.list)!!.adapter!!.itemCount == 10 }
        settle()
        // a cursor the server answers with a failed status
        HistoryActivity::class.java.getDeclaredField("index").apply { isAccessible = true }.set(activity, "x")
        refresh.autoLoadMore()
        settle()
        // Idling inside the wait keeps the looper running while it polls; the refused page must
        // still end the load-more, with the layout back in RefreshState.None.
        TestServer.await { settle(); refresh.state == RefreshState.None }
    }
}
