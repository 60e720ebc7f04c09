/*
 * Adds identifying headers to every OkHttp request through one shared interceptor. Each call to
 * intercept reads the user id from UserSession, the open_id from KeyValueStore, the channel from
 * HealthCareApp and the version name from the stored context. These values are copied onto a
 * rebuilt request before it is passed down the chain.
 */
package com.solnevik.healthcare.api

import android.content.Context
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AppUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor private constructor(private val context: Context) : Interceptor {

    companion object {

        /**
         * Holds the shared interceptor, so the context from the first getInstance call is kept and
         * later contexts are ignored.
         */
        private var instance: HeaderInterceptor? = null

        fun getInstance(context: Context): HeaderInterceptor {

            if (instance == null) {
                synchronized(HeaderInterceptor::class) {
                    // Checked again inside the lock so that two threads which both saw null create
                    // only one interceptor.
                    if (instance == null) {
                        instance = HeaderInterceptor(context)
                    }
                }
            }

            return instance!!
        }
    }

    /**
     * Overwritten from UserSession at the start of each intercept, so a value set through
     * updateUserId lasts only until the next request.
     */
    private var userId: String? = ""

    fun updateUserId(userId: String) {
        this.userId = userId
    }

    // Adds the common device, user, client, channel and version headers to every request
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        userId = UserSession.instance.getUserId()
        val openId = KeyValueStore.instance.getString("open_id")
        // A null or empty id becomes an empty header value, and header() replaces any value of the
        // same name already on the request.
        val requestBuilder = request.newBuilder()
                .method(request.method(), request.body())
                .header("did", if (!openId.isNullOrEmpty()) openId!! else "")
                .header("uid", if (!userId.isNullOrEmpty()) userId!! else "")
                .header("client", "Solnevik_Android")
        // A null channel falls back to "0" and a null version name to an empty string.
        val channel = HealthCareApp.instance().channel ?: "0"
        val versionName = AppUtils.getVersionName(context) ?: ""
        return chain.proceed(requestBuilder.header("channel", channel)
                .header("version", versionName)
                .build())
    }
}
