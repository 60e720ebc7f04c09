/*
 * One LiveData of the latest UMessage, shared by all screens through instance. A screen that
 * starts observing receives the last message saved, even one from before it existed, since
 * LiveData replays its current value to a newly active observer.
 */
package com.solnevik.healthcare.data

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.umeng.message.entity.UMessage

/**
 * Holds the last push message; screens observe it to reload what the push says changed
 * (extra "type", "userId").
 */
class MessageCenter private constructor() {

    private val pushMessage = MutableLiveData<UMessage?>()

    val pushMessageData: LiveData<UMessage?> get() = pushMessage

    fun observerData(owner: LifecycleOwner, observer: Observer<UMessage?>) {
        pushMessage.observe(owner, observer)
    }

    /** Set at once on the main thread, posted from any other. */
    fun savePushMessage(message: UMessage?) {
        // postValue alone would deliver later and, if called again first, drop the earlier
        // message; setting directly on the main thread delivers each one.
        if (Looper.myLooper() == Looper.getMainLooper()) pushMessage.value = message
        else pushMessage.postValue(message)
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessageCenter() }
    }
}
