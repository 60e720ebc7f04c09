/*
 * Checks the reminder screens' rules rather than whole flows. It covers which buttons each way of
 * opening shows, that a blood pressure entry needs both values, and that a failed server action
 * leaves the panel open. It also tests how HeartRateTestActivity.beatsPerMinute counts beats from
 * a brightness series.
 */
package com.solnevik.healthcare.remind

import android.view.View
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.remind.RemindKit.click
import com.solnevik.healthcare.remind.RemindKit.type
import com.solnevik.healthcare.remind.RemindKit.view
import com.solnevik.healthcare.ui.activity.BloodPressureAddActivity
import com.solnevik.healthcare.ui.activity.HeartRateTestActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class RemindRulesTest {

    @Before
    fun setUp() {
        TestServer.server
    }

    @Test
    fun onlyAPushedReminderOffersLaterAndHidesBack() {
        // Each alarmType is mapped to its later button; type 99 uses the medicine layout's button.
        val later = mapOf(0 to R.id.strong_drug_cancel, 1 to R.id.strong_blood_cancel, 2 to R.id.strong_rate_cancel, 99 to R.id.strong_drug_cancel)
        for ((alarmType, laterId) in later) {
            val care = RemindKit.reminder(alarmType)
            val listed = RemindKit.open(care, 1)
            // A listed reminder hides later and shows back; a pushed one shows later and hides
            // back while keeping its space.
            assertEquals("$alarmType", listOf(View.GONE, View.VISIBLE), listOf(listed.view(laterId).visibility, listed.view(R.id.iv_back).visibility))
            val pushed = RemindKit.open(care, 2)
            assertEquals("$alarmType", listOf(View.VISIBLE, View.INVISIBLE), listOf(pushed.view(laterId).visibility, pushed.view(R.id.iv_back).visibility))
            listed.click(R.id.iv_back)
            assertTrue("$alarmType", listed.isFinishing)
        }
    }

    @Test
    fun aBloodPressureReadingNeedsBothValues() {
        val care = RemindKit.reminder(1)
        val panel = RemindKit.open(care, 1)
        val add = RemindKit.launch(android.content.Intent(RemindKit.app, BloodPressureAddActivity::class.java))
        // The same checks run on the reminder panel and on the hand-entry screen: an empty form
        // asks for the high value first, and with only 120 typed it asks for the low one.
        for ((screen, ids) in listOf(panel to listOf(R.id.strong_blood_high_edit, R.id.strong_blood_sure), add to listOf(R.id.et_high_number, R.id.btn_button))) {
            screen.click(ids[1])
            assertEquals("请输入高压", RemindKit.toast())
            screen.type(ids[0], "120")
            screen.click(ids[1])
            assertEquals("请输入低压", RemindKit.toast())
            assertFalse(screen.isFinishing)
        }
        // No rejected entry touched the reminder, so its alarmStatus stays 0.
        assertEquals(0, TestServer.server.alarm(care.id)["alarmStatus"].asInt)
    }

    @Test
    fun aFailedActionToastsAndKeepsTheReminderOpen() {
        val care = RemindKit.reminder(99)
        val panel = RemindKit.open(care, 1)
        // Deleting the alarm first makes the confirm fail on the server.
        runBlocking { RemindKit.api.deleteAlarm(care.id!!) }
        panel.click(R.id.strong_drug_sure)
        TestServer.await { RemindKit.toast() == "操作失败" }
        assertFalse(panel.isFinishing)
    }

    @Test
    fun beatsAreCountedFromTheBrightnessSeries() {
        // 300 samples 50 ms apart cover 15 s; at 90 beats a minute that is 1.5 cycles a second,
        // 22.5 cycles in all, around a level of 120 with an amplitude of 10.
        val times = LongArray(300) { it * 50L }
        fun rate(bpm: Double, noise: Int = 0) = HeartRateTestActivity.beatsPerMinute(times,
            IntArray(300) { (120 + 10 * sin(2 * PI * bpm / 60 * times[it] / 1000) + if (it % 2 == 0) noise else -noise).toInt() })
        assertEquals(90, rate(90.0))
        // noise = 2 adds +2 and -2 on alternate samples, a zigzag with a 100 ms period that must
        // not be counted as beats.
        assertEquals(60, rate(60.0, noise = 2))
        assertEquals(0, rate(0.0))
        assertEquals(0, HeartRateTestActivity.beatsPerMinute(times.copyOf(2), IntArray(2)))
    }
}
