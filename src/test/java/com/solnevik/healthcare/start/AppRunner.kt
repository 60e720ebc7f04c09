/*
 * Starts the stub backend once for the class, then in one test follows the launch intent from
 * screen to screen. It prints what the last screen shows, along with any dialog still showing. The
 * backend must be up, with its URL in the system property, before the test starts the app.
 */
package com.solnevik.healthcare.start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.stubserver.HealthStubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app the way its host does and prints what shows: the stub backend on a local port
 * (system property run.port, a free port by default), the base URL pointed at it, then Robolectric
 * starting HealthCareApp and the manifest's launcher activity, following the screens it opens.
 * Not a test (its name matches no test pattern): `mvn -o -q test -Dtest=AppRunner`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HealthCareApp::class)
class AppRunner {

    companion object {
        private lateinit var server: HealthStubServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = HealthStubServer.start(Integer.getInteger("run.port", 0))
            System.setProperty("healthcare.baseUrl", server.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        var screens = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Idling the main looper runs the work the screen posted, so screens that start the
            // next one from posted work are followed too.
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity ?: break
            // At most five hops are followed, so screens that keep starting one another cannot
            // loop forever; activity then holds the last screen built.
            if (++screens == 5) break
        }
        println("backend: ${server.baseUrl()}")
        println("screen: ${activity.javaClass.name}")
        printTexts(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: ${it.javaClass.name}")
            printTexts(it.window!!.decorView)
        }
    }

    /** The shown texts (and the hints of empty fields) of a view tree, one a line. */
    private fun printTexts(view: View) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        if (view is TextView) {
            // Multi-line text keeps its indent on every line; an empty field prints its hint in
            // brackets instead, and a blank one with no hint prints nothing.
            if (view.text.isNotBlank()) println("  " + view.text.toString().replace("\n", "\n  "))
            else if (!view.hint.isNullOrBlank()) println("  [${view.hint}]")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
