package com.solnevik.healthcare

/**
 * Robolectric runs tests with this application (Test + the manifest's class name): the stub backend
 * is up and the app points at it before any test code runs.
 */
class TestHealthCareApp : HealthCareApp() {
    override fun onCreate() {
        TestServer.server
        super.onCreate()
    }
}
