/*
 * Stores the signed-in user as JSON in KeyValueStore behind a lazily created singleton.
 * saveUserData also passes the id to HeaderInterceptor, and clearUserData blanks the stored values
 * so that getUserData returns null.
 */
package com.solnevik.healthcare.data

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.api.HeaderInterceptor
import com.solnevik.healthcare.bean.UserData

class UserSession private constructor() {
    val userUnbindLiveData = MutableLiveData<Boolean>()

    fun clearUserData() {
        KeyValueStore.instance.putString("user_data", "")
        KeyValueStore.instance.putString("open_id", "")
    }

    fun getUserData(): UserData? {
        val userDataString = KeyValueStore.instance.getString("user_data")
        // An empty string, as written by clearUserData, counts as no user; unparseable JSON also
        // yields null.
        if (userDataString.isNullOrEmpty()) {
            return null
        }
        return runCatching {
            Gson().fromJson(userDataString, UserData::class.java)
        }.getOrNull()
    }

    fun getUserId(): String? {
        // Returns an empty string, not null, when no user is stored.
        val userData = getUserData() ?: return ""
        return userData.id
    }

    fun saveUserData(userData: UserData) {
        // A user with a null id is neither saved nor sent to the interceptor.
        userData.id?.let {
            HeaderInterceptor.getInstance(HealthCareApp.instance().applicationContext).updateUserId(it)
            val userDataString = Gson().toJson(userData)
            KeyValueStore.instance.putString("user_data", userDataString)
        }
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserSession() }
    }
}
