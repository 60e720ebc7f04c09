/*
 * Covers assorted utilities under Robolectric. These include device id creation, MD5 and
 * PCM-to-WAV conversion, the notification-settings intent and status-bar flags, permission
 * requests by numeric code, toasts from worker threads, design-size text spans, NV21 brightness,
 * density conversions and analytics log lines. Each test uses the shared application from
 * RuntimeEnvironment or a freshly built AppCompatActivity. Where work is posted to the main
 * looper, the test idles it before asserting.
 */
package com.solnevik.healthcare.plumbing

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.solnevik.core_lib.util.InsertBarUtil
import com.solnevik.healthcare.R
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.coroutines.padTwoDigits
import com.solnevik.healthcare.coroutines.sp2px
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.AppUtils
import com.solnevik.healthcare.util.PermissionUtils
import com.solnevik.healthcare.util.SpannableStringUtils
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.util.YuvUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    /**
     * A getter, so every use fetches the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun deviceIdIsMadeOnceThenReadBack() {
        val first = AppUtils.getDeviceId()
        // The id is 64 lowercase hex characters. The second call must return the same value read
        // back from "common_data_sp", not a new one.
        assertTrue(first.matches(Regex("[0-9a-f]{64}")))
        assertEquals(first, AppUtils.getDeviceId())
        assertEquals(first, app.getSharedPreferences("common_data_sp", Context.MODE_PRIVATE).getString("deviceId", null))
    }

    @Test
    fun md5AndWavHeader() {
        // "abc" is the standard MD5 test vector. An empty input gives an empty string rather than
        // a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5("abc"))
        assertEquals("", AppUtils.md5(""))
        // 100 bytes of PCM plus the 44-byte WAV header give the 144 bytes expected below.
        val pcm = File(app.cacheDir, "in.pcm").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        val wav = File(AppUtils.convertPcmToWav(pcm.path, File(app.cacheDir, "out.wav").path, 16000, 1, 16))
        val bytes = wav.readBytes()
        assertEquals(144, bytes.size)
        val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        // The RIFF chunk size is the file length minus the 8 bytes of "RIFF" and the size field
        // itself: 144 - 8 = 136.
        assertEquals(136, header.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8))
        assertEquals(16000, header.getInt(24))
        // The byte rate is sampleRate * channels * bits / 8 = 16000 * 1 * 16 / 8 = 32000.
        assertEquals(32000, header.getInt(28))
        assertEquals("data", String(bytes, 36, 4))
        assertEquals(100, header.getInt(40))
        assertArrayEquals(pcm.readBytes(), bytes.copyOfRange(44, 144))
        // A missing input file makes convertPcmToWav return null instead of writing output.
        assertNull(AppUtils.convertPcmToWav(File(app.cacheDir, "none.pcm").path, wav.path, 16000, 1, 16))
    }

    @Test
    fun notificationSettingsAndStatusBarFlags() {
        AppUtils.openNotificationSettings(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // FLAG_ACTIVITY_NEW_TASK is required for starting an activity from an application context.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // false asks for no change and returns false. true clears the status bar colour to 0 and
        // sets the light-status and layout-fullscreen flags.
        assertFalse(AppUtils().setTransparentStatusBar(false, activity))
        assertTrue(AppUtils().setTransparentStatusBar(true, activity))
        assertEquals(0, activity.window.statusBarColor)
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.window.decorView.systemUiVisibility)
        // Passing false clears only the light-status flag and leaves layout-fullscreen set.
        InsertBarUtil.setOPPOStatusTextColor(false, activity)
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.window.decorView.systemUiVisibility)
    }

    @Test
    fun permissionCodesAskTheirPermissionsAndAnswerOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        PermissionUtils.request(3, { answers += "granted" }, { answers += "denied" }, activity)
        // The request goes through a fragment added with the tag "permission_<code>". Idling lets
        // that fragment be attached and make its request.
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), asked.requestedPermissions)
        val fragment = activity.supportFragmentManager.findFragmentByTag("permission_3")!!
        @Suppress("DEPRECATION")
        fragment.onRequestPermissionsResult(3, asked.requestedPermissions, intArrayOf(0, -1))
        assertEquals(listOf("denied"), answers)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // READ_EXTERNAL_STORAGE is already granted, so code 2 answers "granted" at once, with no
        // idle and no request.
        PermissionUtils.request(2, { answers += "granted" }, { answers += "denied" }, activity)
        assertEquals(listOf("denied", "granted"), answers)
        PermissionUtils.request(0, {}, {}, activity)
        ShadowLooper.idleMainLooper()
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun toastFromAWorkerThreadShowsOnMain() {
        val worker = Thread { ToastUtil.show("来自后台") }
        worker.start(); worker.join()
        ShadowLooper.idleMainLooper()
        assertEquals("来自后台", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun spansLandAtTheGivenOffsets() {
        // The text is 8 characters long. Offsets 0..2 cover "下午" and 3..8 cover "03:05", skipping
        // the tab.
        val spannable: Spannable = SpannableStringUtils(app, "下午\t03:05")
            .setAbsoluteSize(36, 0, 2)
            .setForegroundColor(R.color.green_100, 3, 8)
            .spannable
        val size = spannable.getSpans(0, spannable.length, AbsoluteSizeSpan::class.java).single()
        // sizes are given on a 750 px wide design and scaled to the screen
        val expected = 36 * SpannableStringUtils.getScreenWidth(app) / 750
        assertEquals(listOf(0, 2, expected), listOf(spannable.getSpanStart(size), spannable.getSpanEnd(size), size.size))
        val color = spannable.getSpans(0, spannable.length, ForegroundColorSpan::class.java).single()
        assertEquals(listOf(3, 8), listOf(spannable.getSpanStart(color), spannable.getSpanEnd(color)))
        assertEquals(app.getColor(R.color.green_100), color.foregroundColor)
    }

    @Test
    fun brightnessOfAnNv21Frame() {
        val width = 4
        val height = 2
        // Y 128 everywhere and neutral chroma: red comes out at 130.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        assertEquals(130, YuvUtils.averageBrightness(frame, width, height))
        // Only the 8 Y bytes are zeroed. The chroma stays at 128, yet the average drops to 0.
        frame.fill(0, 0, width * height)
        assertEquals(0, YuvUtils.averageBrightness(frame, width, height))
        assertEquals(0, YuvUtils.averageBrightness(null, width, height))
        // Values under 10 get a leading "0", including -1, which becomes "0-1".
        assertEquals(listOf("07", "12", "0-1"), listOf(7.padTwoDigits(), 12.padTwoDigits(), (-1).padTwoDigits()))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dimensionsScaleWithTheDensityAndTruncateToWholePixels() {
        // hdpi has density 1.5, so 3 dp is 4.5 px as a Float and truncates to 4 as an Int or Long.
        // With the default font scale, 10 sp gives 15.
        assertEquals(4.5f, 3f.dp2px, 0.001f)
        assertEquals(4, 3.dp2px)
        assertEquals(4L, 3L.dp2px)
        assertEquals(15, 10.sp2px)
    }

    @Test
    fun analyticsEventsReachTheLog() {
        ShadowLog.clear()
        // The logged position is 2 for an input of 5, so logTodoDateClick maps its argument before
        // logging.
        AnalyticsEvents.logTodoDateClick(5)
        AnalyticsEvents.logPushImpression(null)
        AnalyticsEvents.logStartGreetImpression()
        val lines = ShadowLog.getLogsForTag("EventReporter").map { it.msg }
        // A null push type logs an empty "Type=". Impressions use the "impression" prefix instead
        // of "event".
        assertEquals(listOf("event Todo.Date.CK Position=2", "event Push.IM Type=", "impression Start.Greet.IM"), lines)
    }
}
