/*
 * Holds the backend for the whole test run and a polling helper that tests use to wait for
 * asynchronous work to reach the main thread.
 */
package com.solnevik.healthcare

import android.os.Looper
import com.solnevik.stubserver.HealthStubServer
import org.robolectric.Shadows.shadowOf

/**
 * One stub backend for the whole test run; the app's base URL points at it.
 */
object TestServer {
    val server: HealthStubServer by lazy {
        // Port 0 lets the system choose a free port. The resulting base URL is written to the
        // system property the first time server is read.
        HealthStubServer.start(0).also { System.setProperty("healthcare.baseUrl", it.baseUrl()) }
    }

    /**
     * Runs the main looper until `done` holds: requests run on IO threads and post back to main.
     */
    fun await(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass runs the queued main-looper tasks and then sleeps so IO threads can post
            // more. Once done holds, one last idle runs anything posted meanwhile. Past the
            // timeout, check throws IllegalStateException("timed out").
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
