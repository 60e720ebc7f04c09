/*
 * Receives every activity's lifecycle once HealthCareApp registers it: an activity is added when
 * created and removed when destroyed, so the list keeps creation order and holds only live
 * activities.
 */
package com.solnevik.core_lib.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the started activities, so views can be inflated with the one on top.
 */
class ActivitiesHelper private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val instance = ActivitiesHelper()

        @JvmStatic
        fun getInstance(): ActivitiesHelper = instance
    }

    private val activities = mutableListOf<Activity>()

    /**
     * The most recently created activity still alive, which need not be the visible one; throws
     * NoSuchElementException when the list is empty.
     */
    fun topActivity(): Activity = activities.last()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
