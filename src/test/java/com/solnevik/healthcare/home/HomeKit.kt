/*
 * Helpers for the home tests. Users, bindings and reminders are made through the app's API, the
 * home tab is hosted in a bare activity, and its views, pages and rows are found by id.
 * Controllers of opened activities are kept in opened so closeAll can destroy them after each
 * test. contacts and rows wait with TestServer.await until the screen has caught up with an
 * asynchronous load.
 */
package com.solnevik.healthcare.home

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.adapter.NoticePagerAdapter
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.fragment.HomeChildFragment
import com.solnevik.healthcare.ui.fragment.HomeFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/* Home test steps: users, contacts, reminders through the app's API; the home tab. */
val api get() = HttpRequestHelper.instance.api!!
/**
 * Seconds since the epoch, the unit reminder dates use.
 */
val now get() = System.currentTimeMillis() / 1000

fun user(name: String): UserData = runBlocking { api.addContact(mapOf("nickname" to name)).data }

fun signIn(name: String) = user(name).also { UserSession.instance.saveUserData(it) }

fun bind(me: UserData, other: UserData) = runBlocking { api.bindContact(me.id!!, mapOf("id" to other.id!!)) }

/**
 * One hour ahead by default keeps the reminder out of the five-minute window HomeRulesTest checks,
 * so the banner stays hidden unless a test passes a date. The reminder is type 99 with no repeats.
 */
fun alarm(by: UserData, of: UserData = by, date: Long = now + 3600): String = runBlocking {
    api.createAlarm(mapOf("guarderId" to by.id!!, "guardedId" to of.id!!, "name" to "n", "alarmType" to 99,
        "date" to date, "repeats" to emptyList<Int>())).data
}

/**
 * File-level state, so it outlives a single test until closeAll clears it.
 */
private val opened = mutableListOf<ActivityController<AppCompatActivity>>()

fun openHome(userId: String? = null): HomeFragment {
    // setup() brings the host to resumed before the fragment is added.
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { opened += it }.get()
    // A null userId leaves the first contact, the signed-in user, on screen, as the first home
    // test shows.
    return HomeFragment.newInstance(userId).also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }
}

/** Ends the screens a test opened: they stop observing app-wide LiveData. */
fun closeAll() {
    // Destroying the controllers ends the activities and their fragments with them.
    opened.forEach { it.destroy() }
    opened.clear()
    // The countdown timer sits on the helper's shared instance, so it is cancelled here or it
    // could keep running into the next test.
    CareRecentlyHelper.instance.timer?.cancel()
}

/** A view of the home screen: its own children first, as its pages reuse ids (rl_empty). */
fun HomeFragment.find(id: Int): View = (requireView() as ViewGroup).let { root ->
    (0 until root.childCount).map(root::getChildAt).firstOrNull { it.id == id } ?: root.findViewById(id)!!
}
fun HomeFragment.text(id: Int) = (find(id) as TextView).text.toString()
fun HomeFragment.pager() = find(R.id.vp_notice) as ViewPager2
fun HomeFragment.pages() = (pager().adapter as NoticePagerAdapter).fragments
/**
 * Both the person strip and the pager must hold n, since one load fills both but they may update
 * apart.
 */
fun HomeFragment.contacts(n: Int) = TestServer.await { mAdapter.mItemsData.size == n && pages().size == n }
fun HomeFragment.tapPerson(i: Int) = (find(R.id.rv_person) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
/**
 * nextStartedActivity takes the intent off Robolectric's queue, so each started intent is seen by
 * one call only.
 */
fun HomeFragment.started() = shadowOf(requireActivity()).nextStartedActivity
fun HomeFragment.opened(cls: Class<*>) = started().also { assertEquals(cls.name, it.component!!.className) }

fun HomeFragment.child(i: Int) = pages()[i] as HomeChildFragment
fun HomeChildFragment.list() = requireView().findViewById<RecyclerView>(R.id.rv_care_list)!!
/**
 * Waits on the adapter's item count, which includes the header and footer rows.
 */
fun HomeChildFragment.rows(n: Int) = TestServer.await { list().adapter!!.itemCount == n }
fun HomeChildFragment.row(pos: Int): View = list().findViewHolderForAdapterPosition(pos)!!.itemView

fun choose(label: String) {
    // The row menu is a PopupWindow whose content is a LinearLayout of TextViews. The first one
    // with the label is clicked, and first throws if none matches.
    val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as LinearLayout
    (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == label }.performClick()
}
