/*
 * The callback is registered once, when getInstance is first called, and is kept for the rest of
 * the process since nothing holds it to unregister. Until the first network event the value is
 * unset, so observers receive nothing. Registering needs the network-state permission; the
 * callback runs on a system thread, hence postValue.
 */
package com.solnevik.healthcare.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.solnevik.healthcare.HealthCareApp

/**
 * Whether the device has a network, as LiveData: posts true when a network comes up and
 * false when it is lost.
 */
class NetworkStateHolder private constructor() {

    private val state = MutableLiveData<Boolean>()

    val stateLiveData: LiveData<Boolean> get() = state

    init {
        val manager = HealthCareApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            // Every network that comes up posts true again, even if one was already up.
            override fun onAvailable(network: Network) = state.postValue(true)

            override fun onLost(network: Network) = state.postValue(false)
        })
    }

    companion object {
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkStateHolder() }

        @JvmStatic
        fun getInstance(): NetworkStateHolder = holder
    }
}
