/*
 * Drives whole reminder flows under Robolectric against the test server. Each test makes a
 * reminder through RemindKit and opens its screen the way a list or a push would. It then works
 * the views and checks both the screen and the records the server now holds. Screens started along
 * the way are not run by themselves: a test takes the next started intent and launches it with
 * RemindKit.launch, and each read takes that intent off the queue. Asynchronous work is waited out
 * with TestServer.await before any server record is read.
 */
package com.solnevik.healthcare.remind

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.remind.RemindKit.click
import com.solnevik.healthcare.remind.RemindKit.text
import com.solnevik.healthcare.remind.RemindKit.type
import com.solnevik.healthcare.ui.activity.BloodPressureAddActivity
import com.solnevik.healthcare.ui.activity.BloodPressureReportActivity
import com.solnevik.healthcare.ui.activity.HeartRateTestActivity
import com.solnevik.healthcare.ui.activity.MainActivity
import com.solnevik.healthcare.ui.fragment.DateFragment
import com.solnevik.healthcare.view.dialog.SaveChangesDialog
import com.solnevik.healthcare.view.dialog.StateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class RemindFlowsTest {

    @Before
    fun setUp() {
        // The value is thrown away; the read is there so whatever the first access of
        // TestServer.server sets up is in place before the test calls the API.
        TestServer.server
    }

    private fun alarm(id: String?) = TestServer.server.alarm(id)

    /**
     * Takes the next started intent off the activity's queue and parses its "Data" extra as a JSON
     * object, so each started screen's data can be read once.
     */
    private fun data(a: Activity) = JsonParser.parseString(shadowOf(a).nextStartedActivity.getStringExtra("Data")).asJsonObject

    @Test
    fun confirmingAMedicineReminderAdvancesItAndCloses() {
        val care = RemindKit.reminder(0)
        val panel = RemindKit.open(care, 1)
        assertEquals("药", panel.text(R.id.strong_drug_name_text))
        panel.click(R.id.strong_drug_sure)
        // The panel finishes only after the server call returns, so the test waits for that before
        // reading the alarm, whose alarmStatus is now 1.
        TestServer.await { panel.isFinishing }
        assertEquals(1, alarm(care.id)["alarmStatus"].asInt)
    }

    @Test
    fun confirmingAPushedReminderShowsTheToDoTab() {
        val care = RemindKit.reminder(0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val panel = RemindKit.open(care, 2)
        panel.click(R.id.strong_drug_sure)
        TestServer.await { main.get().supportFragmentManager.fragments.any { it is DateFragment && !it.isHidden } }
        assertTrue(panel.isFinishing)
        main.destroy()
    }

    @Test
    fun laterOnAPushedReminderDelaysItAndReturnsOk() {
        val care = RemindKit.reminder(99)
        val panel = RemindKit.open(care, 2)
        panel.click(R.id.strong_drug_cancel)
        TestServer.await { panel.isFinishing }
        // Later moves the alarm's date 600 past the reminder's, e.g. 1_700_000_000 becomes
        // 1_700_000_600, and hands RESULT_OK back to whatever opened the panel.
        assertEquals(care.date!! + 600, alarm(care.id)["date"].asLong)
        assertEquals(Activity.RESULT_OK, shadowOf(panel).resultCode)
    }

    @Test
    fun aBloodPressureReadingIsSavedShownAndTheReminderAdvanced() {
        val care = RemindKit.reminder(1)
        val panel = RemindKit.open(care, 1)
        panel.type(R.id.strong_blood_high_edit, "121")
        panel.type(R.id.strong_blood_low_edit, "81")
        panel.click(R.id.strong_blood_sure)
        TestServer.await { panel.isFinishing }
        assertEquals("添加成功", RemindKit.toast())
        // The saved reading shows up twice: the "Data" of the started report screen carries its id
        // and values, and the server holds the same record tied to this reminder through alarmId.
        val json = data(panel)
        val saved = TestServer.server.report(json["id"].asString)
        assertEquals(care.id, saved["alarmId"].asString)
        assertEquals(listOf(121, 81), listOf(saved["high"].asInt, saved["low"].asInt))
        assertEquals(listOf(121, 81), listOf(json["high"].asInt, json["low"].asInt))
        assertEquals(1, alarm(care.id)["alarmStatus"].asInt)
    }

    @Test
    fun theBloodPressureReportShowsAReadingAndTakesItsEdit() {
        val id = kotlinx.coroutines.runBlocking {
            RemindKit.api.saveBloodPressure(mapOf("createAt" to 1_700_000_000L, "high" to 120, "low" to 80, "userId" to "", "alarmId" to "")).data
        }
        val reading = JsonObject().apply {
            addProperty("createAt", 1_700_000_000L); addProperty("id", id); addProperty("low", 80); addProperty("high", 120)
        }
        val host = RemindKit.host()
        BloodPressureReportActivity.start(host, reading.toString())
        val report = RemindKit.launch(shadowOf(host).nextStartedActivity)
        assertTrue(report.text(R.id.tv_high).contains("120"))
        assertTrue(report.text(R.id.tv_date).isNotEmpty())
        report.click(R.id.tv_edit)
        val asked = shadowOf(report).nextStartedActivityForResult
        val edit = RemindKit.launch(asked.intent)
        edit.type(R.id.et_high_number, "131")
        // Backing out with an unsaved change shows SaveChangesDialog instead of leaving;
        // btn_button then saves, and the edit screen finishes once the server has the change.
        edit.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is SaveChangesDialog)
        edit.click(R.id.btn_button)
        TestServer.await { edit.isFinishing }
        assertEquals(131, TestServer.server.report(id)["high"].asInt)
        // Robolectric does not deliver the edit screen's result by itself, so it is handed to the
        // report screen here, which then shows the new high value of 131.
        shadowOf(report).receiveResult(asked.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertTrue(report.text(R.id.tv_high).contains("131"))
    }

    @Test
    fun aReadingAddedByHandIsSavedAndItsReportOpened() {
        val add = RemindKit.launch(android.content.Intent(RemindKit.app, BloodPressureAddActivity::class.java))
        add.type(R.id.et_high_number, "118")
        add.type(R.id.et_low_number, "79")
        add.click(R.id.btn_button)
        TestServer.await { add.isFinishing }
        val json = data(add)
        assertEquals(118, TestServer.server.report(json["id"].asString)["high"].asInt)
        assertEquals(79, json["low"].asInt)
    }

    @Test
    fun aHeartRateIsMeasuredFromCameraFramesSavedAndReported() {
        val care = RemindKit.reminder(2)
        val panel = RemindKit.open(care, 1)
        panel.click(R.id.strong_rate_sure)
        val home = RemindKit.launch(shadowOf(panel).nextStartedActivity)
        home.click(R.id.tv_start)
        shadowOf(RemindKit.app).grantPermissions(Manifest.permission.CAMERA)
        val test = RemindKit.launch(shadowOf(home).nextStartedActivity) as HeartRateTestActivity
        // The device makes the preview surface; the camera opens on it.
        val surface = test.findViewById<SurfaceView>(R.id.sv_preview)!!
        // Robolectric's fake holder never calls its callbacks, so surfaceCreated is called on each
        // one by hand.
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        val camera = test.camera!!
        val size = camera.parameters.previewSize
        // A preview frame in NV21 layout, the camera's default: a width-by-height brightness plane
        // followed by half as many bytes of colour.
        val frame = ByteArray(size.width * size.height * 3 / 2)
        // A fingertip at 75 beats a minute: the frames' brightness rises and falls 1.25 times a second.
        for (t in 0..20_000 step 50) {
            if (test.camera == null) break
            // Brightness swings between 120 and 180; at t = 200 ms the sine peaks and gives 180,
            // which toByte keeps as its low eight bits.
            val y = (150 + 30 * sin(2 * PI * 1.25 * t / 1000)).toInt().toByte()
            frame.fill(y, 0, size.width * size.height)
            frame.fill(128.toByte(), size.width * size.height)
            shadowOf(camera).invokePreviewCallback(frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertEquals(75, test.finalRate)
        val dialog = ShadowDialog.getLatestDialog() as StateDialog
        dialog.findViewById<View>(R.id.tv_sure)!!.performClick()
        TestServer.await { test.isFinishing }
        val shown = shadowOf(test).nextStartedActivity
        val saved = TestServer.server.report(JsonParser.parseString(shown.getStringExtra("Data")).asJsonObject["id"].asString)
        assertEquals(listOf(75, 0), listOf(saved["rate"].asInt, saved["bodyState"].asInt))
        assertEquals(care.id, saved["alarmId"].asString)
        val report = RemindKit.launch(shown)
        assertEquals("75 次/分 常规状态", report.text(R.id.tv_rate) + " " + report.text(R.id.tv_state))
    }
}
