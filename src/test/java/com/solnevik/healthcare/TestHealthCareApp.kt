/*
 * Extends the app for tests. onCreate touches TestServer.server before the normal startup, so the
 * lazily started backend publishes its base URL first. onTerminate waits for the shared OkHttp
 * dispatcher to go quiet before the app shuts down.
 */
package com.solnevik.healthcare

import com.solnevik.core_lib.http.HttpHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Robolectric runs tests with this application (Test + the manifest's class name): the stub backend
 * is up and the app points at it before any test code runs.
 */
class TestHealthCareApp : HealthCareApp() {
    override fun onCreate() {
        // Reading the property triggers the lazy start, which sets the healthcare.baseUrl system
        // property before super.onCreate runs.
        TestServer.server
        super.onCreate()
    }

    /**
     * Robolectric ends each test here, while its environment still stands. The HTTP client outlives
     * the test, so the requests still in flight (screens a test leaves open reload on app-wide
     * LiveData) finish first: one running on after the environment is gone would fail a later test.
     */
    override fun onTerminate() {
        // retrofit is a private field of HttpHelper, read by reflection; renaming it makes every
        // teardown fail with NoSuchFieldException.
        val retrofit = HttpHelper::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        val calls = ((retrofit.get(HttpHelper.instance) as Retrofit).callFactory() as OkHttpClient).dispatcher()
        val end = System.currentTimeMillis() + 5000
        var quiet = 0
        // Needs five checks in a row with no running calls, about 100 ms of quiet at 20 ms steps,
        // and gives up after 5 s. A single idle check could land between one call finishing and
        // the next starting.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            quiet = if (calls.runningCallsCount() == 0) quiet + 1 else 0
            Thread.sleep(20)
        }
        super.onTerminate()
    }
}
