/*
 * onCreate stores the application in the companion first, so the four companion accessors, which
 * all return that same object, work for every later step. It then sets up the utility library,
 * reads the channel, registers ActivitiesHelper for all activities, and starts the bus registrar
 * and the push wrapper. Any accessor called before onCreate throws, since app is lateinit.
 */
package com.solnevik.healthcare

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.BusRegistrar
import com.blankj.utilcode.util.Utils
import com.solnevik.core_lib.helpers.ActivitiesHelper
import com.solnevik.healthcare.push.PushWrapper
import com.solnevik.util.ChannelUtils

open class HealthCareApp : Application() {

    var channel: String? = null

    /** Height of the last measured home list. */
    var listHeight: Int = 0
        private set

    fun setListHeight(height: Int) {
        listHeight = height
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        Utils.init(this)
        channel = ChannelUtils.getChannel(this)
        registerActivityLifecycleCallbacks(ActivitiesHelper.getInstance())
        BusRegistrar.init()
        PushWrapper.init(this)
    }

    companion object AppCompanion {
        private lateinit var app: HealthCareApp

        fun instance(): HealthCareApp = app

        fun getInstance(): HealthCareApp = app

        val context: Context get() = app

        fun getAppContext(): Context = app
    }
}
